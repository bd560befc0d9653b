package com.intellij.jupyter.core.executor.exception

/** The task ran and failed for [reason]. */
class JupyterTaskExecutionFailedException(val reason: String) : RuntimeException(reason)
