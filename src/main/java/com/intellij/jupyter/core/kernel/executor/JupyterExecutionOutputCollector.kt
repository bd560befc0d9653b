/*
 * Gathers a kernel task's output into a version 4 notebook output model. Both output updates and
 * display-data messages are passed to the same collection, in the order they arrive.
 */
package com.intellij.jupyter.core.kernel.executor

import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessage
import com.intellij.jupyter.core.jupyter.nbformat.outputs.JupyterOutputs
import com.intellij.jupyter.core.jupyter.nbformat.outputs.JupyterOutputsBase
import com.intellij.jupyter.core.jupyter.nbformat.schema.v4.V4JupyterOutputSchema

class JupyterExecutionOutputCollector : JupyterTaskBaseCallback() {
  /**
   * Holds the output accumulated so far and grows with every forwarded message.
   */
  val output: JupyterOutputs = JupyterOutputsBase(schema = V4JupyterOutputSchema)

  override fun onUpdateOutput(message: JupyterMessage) {
    output.update(message)
  }

  override fun onDisplayData(message: JupyterMessage) {
    output.update(message)
  }
}
