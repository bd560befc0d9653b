package com.intellij.jupyter.core.jupyter.connections.execution.message

/** Typed view over a clear_output; [wait] defers the clearing until the next output arrives. */
class JupyterClearOutputMessage(message: JupyterMessage) : JupyterMessage by message {
  /**
   * A missing "wait" means the output is cleared at once.
   */
  val wait: Boolean
    get() = messageContent["wait"]?.asBoolean() ?: false
}
