/*
 * Pushes theme settings to the editor's web view as an "updateUITheme" message. Background, dark
 * and newUI travel as strings exactly as the caller passes them.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.messages

import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.client.JupyterWebViewClient
import com.intellij.openapi.editor.Editor

class BackToFrontUpdateUIThemeMessage(val background: String, val dark: String, val newUI: String): BackToFrontMessage {
  override val type: String = "updateUITheme"

  companion object {
    /**
     * Unlike the repaint and scroll senders, this one neither logs nor records a usage event.
     */
    fun sendEvent(editor: Editor, background: String, dark: String, newUI: String) {
      val socket = JupyterWebViewClient.get(editor)
      val message = BackToFrontUpdateUIThemeMessage(background, dark, newUI)
      socket.sendMessageToWebView(message)
    }
  }
}
