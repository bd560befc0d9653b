/*
 * An execute_result output is a display-data output plus the execution count of the run that made
 * it. It reuses the parent's data and metadata access, but has its own copy logic.
 */
package com.intellij.jupyter.core.jupyter.nbformat.outputs

import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessage
import com.intellij.jupyter.core.jupyter.nbformat.JupyterOutputSchema
import com.intellij.jupyter.core.jupyter.nbformat.schema.v4.V4JupyterOutputSchema

class JupyterExecuteResultOutput(json: ObjectNode, outputSchema: JupyterOutputSchema) :
  JupyterDisplayDataOutput(json, outputSchema) {

  /**
   * Read once from the JSON when the object is built.
   */
  val executionCount: Int = outputSchema.getExecutionCount(json)

  /**
   * The copy keeps the same execution count. Unlike the parent's copy, it does not set the
   * target's transient object.
   */
  override fun copyTo(outputs: JupyterOutputs, indexOfDisplay: Int?): JupyterExecuteResultOutput =
    outputs.createExecuteResultOutput(executionCount) { copyTo(it) }

  private fun copyTo(output: JupyterExecuteResultOutput) {
    data.copyTo(output.data)
    metadata.copyTo(output.metadata)
  }

  companion object {
    /**
     * @see JupyterMessageType.EXECUTE_RESULT
     */
    fun fromMessage(message: JupyterMessage): JupyterExecuteResultOutput {
      // Assumes the v4 schema; the mapper is called with true here, while the display-data path
      // passes false.
      return JupyterExecuteResultOutput(JupyterMessageToOutputMapper.createOutputJson(message, true), V4JupyterOutputSchema)
    }
  }
}
