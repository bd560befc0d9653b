/*
 * Reads completion reply fields straight from the delegated message content on each call, with
 * nothing cached; typed entries come from its metadata object.
 */
package com.intellij.jupyter.core.jupyter.connections.execution.message

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.jupyter.core.jackson

class JupyterCompleteReplyMessage(jupyterMessage: JupyterMessage) : JupyterMessage by jupyterMessage {
  fun getStatus(): String = messageContent["status"].asText()

  /**
   * A missing matches array yields an empty list.
   */
  fun getMatches(): List<String> = messageContent["matches"]?.map { it.asText() } ?: emptyList()

  fun getTypesExperimental(): List<JupyterCompleteType>? {
    // Returns null, not an empty list, when the metadata lacks the experimental types key.
    val types: JsonNode = getMetadata()["_jupyter_types_experimental"] ?: return null
    return types.map {
      val entry = it as ObjectNode
      val text = entry["text"].asText()
      val type = entry["type"]?.asText() ?: JupyterCompleteType.DEFAULT_TYPE
      val signature = entry["signature"]?.asText() ?: ""
      // Absent offsets fall back to -1, the same as the JupyterCompleteType defaults.
      val start = entry["start"]?.asInt() ?: -1
      val end = entry["end"]?.asInt() ?: -1
      JupyterCompleteType(text, start, end, type, signature)
    }
  }

  fun getCursorStart(): Int = messageContent["cursor_start"].asInt()

  fun getCursorEnd(): Int = messageContent["cursor_end"].asInt()

  /**
   * Missing or non-object metadata gives a fresh empty node, so key lookups on it return null.
   */
  fun getMetadata(): ObjectNode = messageContent["metadata"] as? ObjectNode ?: jackson.createObjectNode()
}
