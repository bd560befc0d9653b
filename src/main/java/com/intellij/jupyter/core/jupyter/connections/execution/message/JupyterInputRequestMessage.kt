package com.intellij.jupyter.core.jupyter.connections.execution.message

/** Typed view over an input_request of the stdin channel. */
class JupyterInputRequestMessage(message: JupyterMessage) : JupyterMessage by message {
  /**
   * An empty prompt reads as null, so callers need only one check.
   */
  val prompt: String?
    get() = messageContent["prompt"]?.asText()?.takeIf { it.isNotEmpty() }

  /**
   * A missing flag means plain, visible input.
   */
  val isPassword: Boolean
    get() = messageContent["password"]?.asBoolean() ?: false
}
