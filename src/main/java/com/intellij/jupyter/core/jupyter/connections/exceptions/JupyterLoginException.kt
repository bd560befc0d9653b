package com.intellij.jupyter.core.jupyter.connections.exceptions

/** The server refused the credentials. */
class JupyterLoginException(message: String, cause: Throwable? = null) : JupyterExecutionException(message, cause)
