/*
 * Base class for the per-editor endpoint that talks to a notebook web view. install creates one
 * through the factory extension point, ties its lifetime to the editor, and stores it in editor
 * user data so get(editor) can find it. Front-end text is parsed once into a JupyterMessageWrapper
 * and handed, with the raw text, to processMessage. Outgoing messages are serialized to JSON bytes
 * and sent as non-binary frames through sendRawMessage.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.client

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.messages.BackToFrontMessage
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.utils.JupyterCoroutine
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.webHandlers.JupyterCefWebSocketListener
import com.intellij.jupyter.core.jupyter.helper.notebookFileOrNull
import com.intellij.jupyter.core.jupyter.messages.JupyterMessageWrapper
import com.intellij.jupyter.core.jupyter.messages.processors.JupyterMessageProcessor
import com.intellij.jupyter.core.jackson
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.util.EditorUtil
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.platform.util.coroutines.childScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

abstract class JupyterWebViewClient(val editor: Editor) : JupyterCefWebSocketListener {
  val virtualFile: BackedNotebookVirtualFile?
    get() = editor.notebookFileOrNull


  /**
   * The child scope is cancelled on disposal, so coroutines launched by subclasses end with the
   * client.
   */
  protected val scope: CoroutineScope = JupyterCoroutine.Utils.scope.childScope("Jupyter WebView Client").also {
    Disposer.register(this) {
      it.cancel("Web View Disposed")
    }
  }

  protected abstract val messageProcessors: List<JupyterMessageProcessor<*>>

  abstract fun processMessage(message: CharSequence, parsedMessage: JupyterMessageWrapper)

  abstract fun sendRawMessage(bytes: ByteArray, isBinary: Boolean)

  fun sendMessageToWebView(message: BackToFrontMessage) {
    val bytes = jackson.writeValueAsBytes(message)
    sendRawMessage(bytes, false)
  }

  /**
   * Final so that every subclass receives the parsed message through processMessage.
   */
  final override fun messageFromFrontEndArrived(message: CharSequence) {
    val parsedMessage = JupyterMessageWrapper.fromString(message.toString())
    processMessage(message, parsedMessage)
  }


  companion object {
    private val KEY = Key<JupyterWebViewClient>("JupyterWebViewClient")
    /**
     * Throws IllegalStateException if install was never called or the client has been disposed,
     * because disposal clears the key.
     */
    operator fun get(editor: Editor): JupyterWebViewClient {
      return checkNotNull(editor.getUserData(KEY)) {
        "JupyterWebViewClient is not initialized for editor"
      }
    }

    /**
     * Editor disposal disposes the client, and the client's disposal clears the key, so get never
     * returns a disposed client.
     */
    fun install(editor: EditorImpl) {
      val client = JupyterWebViewClientFactory.createClient(editor)
      EditorUtil.disposeWithEditor(editor, client)
      editor.putUserData(KEY, client)
      Disposer.register(client) { editor.putUserData(KEY, null) }
    }

    /**
     * Disposing the old client first runs its callback that clears the key, then install stores
     * the new client.
     */
    fun reinstall(editor: EditorImpl) {
      val old = editor.getUserData(KEY)
      if (old != null) {
        Disposer.dispose(old)
      }
      install(editor)
    }
  }
}
