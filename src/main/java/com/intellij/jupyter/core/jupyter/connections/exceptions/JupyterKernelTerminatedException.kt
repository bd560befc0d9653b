package com.intellij.jupyter.core.jupyter.connections.exceptions

/** The kernel of the session is gone, so nothing more can be sent to it. */
class JupyterKernelTerminatedException : JupyterExecutionException("Jupyter kernel is terminated", null)
