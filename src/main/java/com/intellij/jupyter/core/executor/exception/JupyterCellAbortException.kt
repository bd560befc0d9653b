package com.intellij.jupyter.core.executor.exception

/** The task was cancelled before it finished. */
class JupyterCellAbortException : RuntimeException("Execution aborted")
