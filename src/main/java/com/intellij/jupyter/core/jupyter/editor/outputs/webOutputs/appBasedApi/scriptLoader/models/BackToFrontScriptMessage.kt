package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.models

import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.messages.BackToFrontMessage

/** The reply to a script loader request of kind [code]. */
class BackToFrontScriptMessage(val code: String, val payload: Any?) : BackToFrontMessage {
  /**
   * All script replies share this kind; code says which request each one answers.
   */
  override val type: String = "ScriptManagerMessage"
}
