package com.intellij.jupyter.core.jupyter.connections.execution.callbacks

import com.intellij.jupyter.core.executor.kernel.JupyterKernelTask
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessage

/** A kernel message together with the task it belongs to. */
data class JupyterExecutionCallbackData(val task: JupyterKernelTask, val message: JupyterMessage)
