/*
 * Sends a "repaintOutputs" message that carries a list of output ids to the editor's web view. The
 * companion's sendEvent builds the message and records a usage event. It then logs the joined ids
 * and sends the message through the editor's JupyterWebViewClient.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.messages

import com.intellij.jupyter.core.fus.JupyterFeaturesCollector
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.JupyterWebLog
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.client.JupyterWebViewClient
import com.intellij.openapi.editor.Editor

class BackToFrontRepaintOutputsMessage(val outputIds: Array<String>): BackToFrontMessage {
  override val type: String = "repaintOutputs"

  companion object {
    /**
     * The ids are passed through as given. An empty array still records the event, logs an empty
     * list and sends the message.
     */
    fun sendEvent(editor: Editor, visibleOutputs: Array<String>) {
      val socket = JupyterWebViewClient.get(editor)
      val message = BackToFrontRepaintOutputsMessage(visibleOutputs)

      JupyterFeaturesCollector.logWebViewEvent(editor, JupyterFeaturesCollector.WebViewEvent.REQUEST_REPAINT_OUTPUTS)
      JupyterWebLog.info {"Send RepaintOutputsMessage: ${message.outputIds.joinToString()}"}
      socket.sendMessageToWebView(message)
    }
  }
}
