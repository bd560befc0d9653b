package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.messages

/** Outputs removed and added, and the scripts to run, since the last update. */
class UpdateOutputs(val removedOutputs: Array<String>, val outputs: Array<Output>, val js: Array<String>) : BackToFrontMessage {
  /**
   * The same for every update, whatever it carries.
   */
  override val type: String = "updateOutputs"
}
