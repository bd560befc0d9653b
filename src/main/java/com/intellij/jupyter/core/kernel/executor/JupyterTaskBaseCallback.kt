package com.intellij.jupyter.core.kernel.executor

import com.intellij.jupyter.core.jupyter.connections.execution.core.JupyterExecutionCallback

/** Base of the callbacks a kernel task carries; it lives until the task's run ends. */
abstract class JupyterTaskBaseCallback : JupyterExecutionCallback
