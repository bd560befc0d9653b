package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.messages

import com.fasterxml.jackson.databind.JsonNode

/** The widget state saved in the notebook's metadata, so that widgets can be restored. */
class WidgetStateMessage(val state: JsonNode) : BackToFrontMessage {
  /**
   * A kind of its own, apart from output updates and script replies.
   */
  override val type: String = "widgetState"
}
