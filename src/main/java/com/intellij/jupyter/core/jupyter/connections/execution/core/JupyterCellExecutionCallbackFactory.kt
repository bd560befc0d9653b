package com.intellij.jupyter.core.jupyter.connections.execution.core

import com.intellij.jupyter.core.executor.kernel.JupyterKernelTask
import com.intellij.openapi.extensions.ExtensionPointName

/** Adds a callback of its own to every kernel task that does not ignore its output. */
interface JupyterCellExecutionCallbackFactory {
  /**
   * Returning null adds no callback for this task.
   */
  fun create(task: JupyterKernelTask): JupyterExecutionCallback?

  companion object {
    val EP_NAME: ExtensionPointName<JupyterCellExecutionCallbackFactory> = ExtensionPointName.create("com.intellij.jupyter.core.cellExecutionCallbackFactory")
  }
}
