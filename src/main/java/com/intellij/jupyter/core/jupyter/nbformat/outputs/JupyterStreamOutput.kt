/*
 * Wraps one stream output object and reads its name and text lines through the schema once, at
 * construction. New stream outputs are built as v4 JSON, either from a kernel stream message or
 * from plain text. In both cases the text is split into the "text" array by
 * JupyterOutputNewLineProcessor, and appendString later feeds more text through that processor
 * into the stored array.
 */
package com.intellij.jupyter.core.jupyter.nbformat.outputs

import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.jupyter.core.jackson
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessage
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessageType
import com.intellij.jupyter.core.jupyter.nbformat.JupyterOutputSchema
import com.intellij.jupyter.core.jupyter.nbformat.schema.v4.V4JupyterOutputSchema

class JupyterStreamOutput(json: ObjectNode, outputSchema: JupyterOutputSchema):
  JupyterOutputBase(json, outputSchema) {
  val name: String
  /**
   * Read once in init, so later appendString calls change the JSON array but not this list.
   */
  val text: List<String>

  init {
    name = outputSchema.getStreamOutputName(json)
    text = outputSchema.getStreamOutputText(json)
  }

  /**
   * Lines are joined without a separator, e.g. ["a\n", "b"] gives "a\nb".
   */
  override fun getTextForCopy(): String = text.joinToString(separator = "")

  override fun copyTo(outputs: JupyterOutputs, indexOfDisplay: Int?): JupyterStreamOutput {
    return outputs.createStreamOutput(name, text)
  }


  fun appendString(message: String) {
    // The cast expects "text" to be an array, as both factories create it; any other node type
    // throws ClassCastException.
    val array = (root["text"] as ArrayNode)

    JupyterOutputNewLineProcessor(array).process(message)
  }

  companion object {
    private fun addMessageContentToArray(message: JupyterMessage, current: ArrayNode) {
      message.messageContent["text"].asText()?.also { appendText ->
        JupyterOutputNewLineProcessor(current).process(appendText)
      }
    }

    fun fromMessage(message: JupyterMessage): JupyterStreamOutput {
      val json = jackson.createObjectNode().apply {
        put("name", message.messageContent["name"].asText())
        with(JacksonUtil) { setOutputType(message) }
        val array = putArray("text")
        addMessageContentToArray(message, array)
      }
      return JupyterStreamOutput(json, V4JupyterOutputSchema)
    }

    fun fromText(text: String, name: String? = null): JupyterStreamOutput {
      val json = jackson.createObjectNode().apply {
        // Without a name, "placeholder" is stored.
        put("name", name ?: "placeholder")
        put("output_type", JupyterMessageType.STREAM.value)
        val array = putArray("text")
        JupyterOutputNewLineProcessor(array).process(text)
      }

      return JupyterStreamOutput(json, V4JupyterOutputSchema)
    }

  }

}
