/*
 * Holds a kernel error: its name, value and traceback lines. fromMessage turns an error message's
 * content into an output node. copyTo rebuilds the output in another JupyterOutputs from those
 * three values.
 */
package com.intellij.jupyter.core.jupyter.nbformat.outputs

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.jupyter.core.jackson
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessage
import com.intellij.jupyter.core.jupyter.nbformat.JupyterOutputSchema
import com.intellij.jupyter.core.jupyter.nbformat.outputs.JacksonUtil.setOutputType
import com.intellij.jupyter.core.jupyter.nbformat.schema.v4.V4JupyterOutputSchema

class JupyterErrorOutput(json: ObjectNode, outputSchema: JupyterOutputSchema) : JupyterOutputBase(json, outputSchema) {

  /**
   * All three fields are read once when the object is built, so later edits to json do not change
   * them.
   */
  val ename: String = json["ename"].asText()
  val evalue: String = json["evalue"].asText()
  val traceback: List<String> = json["traceback"].map { it.asText() }

  /**
   * Copied text is the traceback, one entry per line.
   */
  override fun getTextForCopy(): String = traceback.joinToString("\n")

  /**
   * indexOfDisplay is not used; the copy is made only from the three fields.
   */
  override fun copyTo(outputs: JupyterOutputs, indexOfDisplay: Int?): JupyterErrorOutput =
    outputs.createErrorOutput(ename, evalue, traceback)

  companion object {
    /**
     * @see JupyterMessageType.ERROR
     */
    fun fromMessage(message: JupyterMessage): JupyterErrorOutput {
      val content = message.messageContent
      // output_type is taken from the message type through setOutputType, and is not written as a
      // fixed string.
      val output = jackson.createObjectNode().also {
        it.put("ename", content["ename"].asText())
        it.put("evalue", content["evalue"].asText())
        it.setOutputType(message)
        // The traceback node is placed as-is from the message content.
        it.set<JsonNode>("traceback", content["traceback"])
      }
      return JupyterErrorOutput(output, V4JupyterOutputSchema)
    }
  }
}
