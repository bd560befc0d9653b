package com.intellij.jupyter.core.jupyter.connections.execution.message

import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * A message of the Jupyter messaging protocol: its header and its content.
 */
interface JupyterMessage {
  val header: JupyterMessageHeader

  /**
   * The "content" part, whose fields depend on the message type.
   */
  val messageContent: ObjectNode

  /** Header of the request this message answers; null when there is none. */
  val parentHeader: JupyterMessageHeader?

  val channel: JupyterMessageChannel?

  /** The whole message as sent on the wire. */
  val json: ObjectNode

  /**
   * Binary parts sent after the JSON in the same frame.
   */
  val buffers: List<ByteArray>

  /** The message as one WebSocket frame of the kernel channel. */
  fun serialize(): WebSocketMessage
}

/**
 * The display id of a display_data or update_display_data message, kept in the content's "transient"
 * part; null when the message has none.
 */
val JupyterMessage.displayId: String?
  get() = messageContent["transient"]?.get("display_id")?.takeIf { it.isTextual }?.asText()
