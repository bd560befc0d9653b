/*
 * Connects a Jupyter web-output view to an IDE-side websocket. Outgoing byte frames are queued in
 * a replaying shared flow until the browser connects. After that, one coroutine forwards the
 * queued frames and another sends heartbeats every ten seconds until disconnect. Incoming frames
 * are passed to the bounds, comm, log and script processors. The deferred client is completed in
 * clientConnected, and dispose disconnects it only if that has already happened.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.client.monolith

import com.intellij.jupyter.core.fus.JupyterFeaturesCollector
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.JupyterWebLog
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.JupyterScriptMessageProcessor
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.providers.local.ScriptUriConverter
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.client.JupyterWebViewClient
import com.intellij.jupyter.core.jupyter.messages.JupyterMessageWrapper
import com.intellij.jupyter.core.jupyter.messages.processors.JupyterBoundsMessageProcessor
import com.intellij.jupyter.core.jupyter.messages.processors.JupyterCommMessageProcessor
import com.intellij.jupyter.core.jupyter.messages.processors.JupyterLogMessageProcessor
import com.intellij.jupyter.core.jupyter.messages.processors.JupyterMessageProcessor
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.editor.Editor
import io.netty.buffer.Unpooled
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame
import java.nio.file.Path
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import org.jetbrains.io.webSocket.WebSocketClient

class MonolithJupyterWebViewClient(
  editor: Editor,
) : JupyterWebViewClient(editor) {
  private val isWebSocketClosed = AtomicBoolean(false)
  private val webSocketClient = CompletableDeferred<WebSocketClient>()
  /**
   * Holds up to 1000 pending frames so the sender, which starts collecting only after connection,
   * still receives frames emitted earlier. With DROP_OLDEST, tryEmit always succeeds, and the
   * 1001st pending frame evicts the first.
   */
  private val flow = MutableSharedFlow<Pair<ByteArray, Boolean>>(
    replay = 1000,
    onBufferOverflow = BufferOverflow.DROP_OLDEST,
  )

  /**
   * Construction throws if the editor has no project or virtualFile is null, because of the
   * non-null assertions.
   */
  override val messageProcessors: List<JupyterMessageProcessor<*>> = listOfNotNull(
    JupyterBoundsMessageProcessor(editor),
    JupyterCommMessageProcessor(editor.project!!, virtualFile!!),
    JupyterLogMessageProcessor(),
    JupyterScriptMessageProcessor(editor.project!!, this, virtualFile!!),
  )

  init {
    webSocketClient.invokeOnCompletion {
      // A non-null cause means the deferred failed or was cancelled, so neither the sender nor the
      // heartbeat is started.
      if (it != null) return@invokeOnCompletion

      scope.launch {
        // This does not throw, since the handler runs only after a successful completion.
        val client = webSocketClient.getCompleted()
        flow.collect { (bytes, isBinary) ->
          client.sendFrame(Unpooled.wrappedBuffer(bytes), isBinary)
          JupyterFeaturesCollector.logWebViewEvent(editor, JupyterFeaturesCollector.WebViewEvent.MESSAGE_SENT)
        }
      }

      // Keeps the connection alive until the client disconnects
      scope.launch {
        val client = webSocketClient.getCompleted()
        // The flag is checked before each wait, so one heartbeat can still go out after a
        // disconnect during the delay.
        while (!isWebSocketClosed.get()) {
          delay(10.toDuration(DurationUnit.SECONDS))
          client.sendHeartbeat()
        }
      }
    }
  }

  override fun dispose() {
    // The handler on an already completed deferred runs at once. A client that never connected has
    // nothing to close.
    if (webSocketClient.isCompleted) {
      webSocketClient.invokeOnCompletion {
        webSocketClient.getCompleted().disconnect(CloseWebSocketFrame())
        thisLogger().debug("WebView Client disconnected")
      }
    }
  }

  override fun clientConnected(client: WebSocketClient) {
    JupyterWebLog.info { "WebView Client connected" }
    webSocketClient.complete(client)
  }

  override fun clientDisconnected() {
    // This ends the heartbeat loop and makes sendRawMessage drop frames. The flow collector itself
    // keeps running.
    isWebSocketClosed.set(true)
    JupyterWebLog.info { "WebView Client disconnected" }
  }

  override fun processMessage(message: CharSequence, parsedMessage: JupyterMessageWrapper) {
    JupyterFeaturesCollector.logWebViewEvent(editor, JupyterFeaturesCollector.WebViewEvent.MESSAGE_RECEIVED)
    // A false result is only logged as a warning.
    val isSuccess = parsedMessage.process(messageProcessors)
    if (!isSuccess) {
      thisLogger().warn("Cannot process frontend message $parsedMessage")
    }
  }

  override fun resolveFilePath(path: String): Path? {
    return ScriptUriConverter(virtualFile ?: return null).resolveFilePath(path)
  }

  override fun sendRawMessage(bytes: ByteArray, isBinary: Boolean) {
    // Before any connection the flag is still false, so frames are buffered in the flow rather
    // than dropped.
    if (!isWebSocketClosed.get()) {
      flow.tryEmit(bytes to isBinary)
    }
    else {
      thisLogger().warn("Cannot send message to WebView because it is closed")
    }
  }
}
