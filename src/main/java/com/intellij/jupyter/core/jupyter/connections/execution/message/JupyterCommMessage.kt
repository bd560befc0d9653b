package com.intellij.jupyter.core.jupyter.connections.execution.message

/** Typed view over a comm_msg; [msgId] is the front end's request id carried in its data, if any. */
class JupyterCommMessage(message: JupyterMessage) : JupyterMessage by message {
  /**
   * Null when the content has no comm_id.
   */
  val commId: String?
    get() = messageContent["comm_id"]?.asText()

  /**
   * Null unless the "data" object holds a msg_id.
   */
  val msgId: String?
    get() = messageContent["data"]?.get("msg_id")?.asText()
}
