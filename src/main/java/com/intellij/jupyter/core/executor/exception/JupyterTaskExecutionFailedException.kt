package com.intellij.jupyter.core.executor.exception

/** The task ran and failed for [reason]. */
class JupyterTaskExecutionFailedException(reason: String) : RuntimeException(reason)
