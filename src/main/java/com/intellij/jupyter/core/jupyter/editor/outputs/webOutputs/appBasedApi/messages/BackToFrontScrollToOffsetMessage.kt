/*
 * Asks the editor's web view to scroll to an integer offset through a "scrollToOffset" message.
 * sendEvent looks up the web view client, logs the offset, records a scroll usage event and sends
 * the message.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.messages

import com.intellij.jupyter.core.fus.JupyterFeaturesCollector
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.JupyterWebLog
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.client.JupyterWebViewClient
import com.intellij.openapi.editor.Editor

class BackToFrontScrollToOffsetMessage(val offset: Int): BackToFrontMessage {
  override val type: String = "scrollToOffset"

  companion object {
    /**
     * The offset is forwarded without any range check, so the web view receives whatever value the
     * caller passes.
     */
    fun sendEvent(editor: Editor, offset: Int) {
      val socket = JupyterWebViewClient.get(editor)
      val message = BackToFrontScrollToOffsetMessage(offset)

      JupyterWebLog.info {"Send ScrollToOffsetMessage: $offset"}
      JupyterFeaturesCollector.logWebViewEvent(editor, JupyterFeaturesCollector.WebViewEvent.REQUEST_SCROLL)
      socket.sendMessageToWebView(message)
    }
  }
}
