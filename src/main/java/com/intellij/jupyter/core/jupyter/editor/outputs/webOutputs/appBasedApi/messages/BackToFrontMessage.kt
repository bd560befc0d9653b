package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.messages

/** A message from the IDE to the web view, sent as JSON; [type] tells its kind. */
interface BackToFrontMessage {
  /**
   * The web view tells message kinds apart by this value.
   */
  val type: String
}
