package com.intellij.jupyter.core.jupyter.messages

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.jupyter.core.jackson
import com.intellij.jupyter.core.jupyter.messages.processors.JupyterMessageProcessor

/**
 * A message from the web view: `{"type": .., "data": .., "buffers": [..], "metadata": {..}}`; the
 * processor registered for its type handles the data.
 */
class JupyterMessageWrapper(val type: String?, val data: JsonNode?, val buffers: List<String?>, val metadata: JsonNode) {
  /** False when no processor takes the type or the data does not fit it. */
  fun process(processors: List<JupyterMessageProcessor<*>>): Boolean =
    processors.firstOrNull { it.type == type }?.processRaw(data, buffers, metadata) ?: false

  /**
   * Buffers and metadata are left out of the text.
   */
  override fun toString(): String = "JupyterMessageWrapper(type=$type, data=$data)"

  companion object {
    fun fromString(message: String): JupyterMessageWrapper {
      // Text that is not a JSON object gives a message with a null type and no data. No processor
      // matches a null type, so process returns false.
      val json = runCatching { jackson.readTree(message) }.getOrNull() as? ObjectNode ?: jackson.createObjectNode()
      // A null entry in "buffers" stays null; every other entry is read as text.
      val buffers = json["buffers"]?.map { if (it.isNull) null else it.asText() } ?: emptyList()
      // Missing metadata becomes an empty object, so processors always get one.
      return JupyterMessageWrapper(json["type"]?.asText(), json["data"], buffers, json["metadata"] ?: jackson.createObjectNode())
    }
  }
}
