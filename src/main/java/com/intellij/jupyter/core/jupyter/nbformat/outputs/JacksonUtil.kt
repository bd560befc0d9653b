/*
 * Extension helpers for building and reading notebook output JSON from kernel messages, where text
 * fields may be a plain string or an array of line strings.
 */
package com.intellij.jupyter.core.jupyter.nbformat.outputs

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessage
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessageType
import com.intellij.jupyter.core.jupyter.nbformat.MimeType

object JacksonUtil {

  fun ObjectNode.getMime(mime: MimeType): String? = this[mime.mimeType]?.elementToString()

  fun ObjectNode.keyAsText(key: String): String? = this[key]?.elementToString()

  /**
   * Writes output_type from the message header; an update_display_data message is stored as
   * display_data.
   */
  fun ObjectNode.setOutputType(message: JupyterMessage) {
    val messageType = message.header.messageType
    put("output_type", (when {
      messageType == JupyterMessageType.UPDATE_DISPLAY_DATA -> JupyterMessageType.DISPLAY_DATA
      else -> messageType
    }.value))
  }

  /**
   * Array elements are joined with no separator, so ["a\n", "b"] reads as "a\nb". Any other
   * non-text node throws through error().
   */
  private fun JsonNode.elementToString(separator: String = ""): String = when (this) {
    is ArrayNode -> this.joinToString(separator) { it.asText() }
    else -> if (this.isTextual) this.asText() else error("Unsupported type: $this")
  }
}
