/*
 * Opens a kernel WebSocket with the java.net.http client and passes each complete incoming message
 * to onMessage. Frames are gathered into one text or binary message and parsed there, and a mutex
 * lets only one send run at a time. The two flags make sure onClose is called once, whether the
 * socket is closed by close(), by the peer or by an error. create builds the client, opens the
 * socket and only then sets the webSocket field.
 */
package com.intellij.jupyter.core.jupyter.connections.ws

import com.intellij.jupyter.core.jupyter.connections.execution.JupyterKernelCommunicationClient
import com.intellij.jupyter.core.jupyter.connections.execution.message.BytesWebSocketMessage
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessage
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessageBase
import com.intellij.jupyter.core.jupyter.connections.execution.message.StringWebSocketMessage
import com.intellij.jupyter.core.jupyter.connections.http.HttpSession
import com.intellij.openapi.diagnostic.logger
import kotlinx.coroutines.future.await
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.io.ByteArrayOutputStream
import java.net.ProxySelector
import java.net.http.HttpClient
import java.net.http.WebSocket
import java.nio.ByteBuffer
import java.time.Duration
import java.util.concurrent.CompletionStage
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The WebSocket channel of one kernel: text frames carry plain messages, binary frames messages with
 * buffers. Messages arrive in order on one thread; [onClose] is told once, remote=true unless this
 * side closed it.
 */
class JupyterWebSocketClient private constructor(
  private val onClose: (statusCode: Int, reason: String, remote: Boolean) -> Unit,
  private val onMessage: (JupyterMessage) -> Unit,
) : JupyterKernelCommunicationClient, WebSocket.Listener {
  private lateinit var webSocket: WebSocket
  /**
   * The java.net.http WebSocket rejects a new send while an earlier one is still outstanding, so
   * sends wait on this mutex until the previous frame has finished.
   */
  private val sendMutex = Mutex()
  /**
   * closed is set once, by the first close or error report. closedHere records that this side
   * asked to close, which makes onClose report remote=false.
   */
  private val closed = AtomicBoolean(false)
  private val closedHere = AtomicBoolean(false)
  private val text = StringBuilder()
  private val bytes = ByteArrayOutputStream()

  override suspend fun send(content: JupyterMessage) {
    // A send after the close is refused at once, without waiting on the mutex.
    if (closed.get()) throw JupyterWebSocketClientClosedException()
    sendMutex.withLock {
      try {
        when (val frame = content.serialize()) {
          is StringWebSocketMessage -> webSocket.sendText(frame.string, true).await()
          is BytesWebSocketMessage -> webSocket.sendBinary(frame.bytes, true).await()
        }
      }
      catch (e: java.io.IOException) {
        // await passes on the IOException of a failed send, and it is rethrown as the closed
        // exception that callers handle.
        throw JupyterWebSocketClientClosedException(e.message ?: "Jupyter WebSocket is closed")
      }
    }
  }

  override fun close() {
    // Only the first close() sends a close frame, and none is sent once the socket is already
    // closed.
    if (!closedHere.compareAndSet(false, true) || closed.get()) return
    if (::webSocket.isInitialized) {
      // The socket is not set until create has finished connecting. If the close frame cannot be
      // sent, the socket is aborted.
      webSocket.sendClose(WebSocket.NORMAL_CLOSURE, "").exceptionally { webSocket.abort(); null }
    }
  }

  override fun onText(webSocket: WebSocket, data: CharSequence, last: Boolean): CompletionStage<*>? {
    // Returning null lets the client reuse data as soon as this method returns, so its characters
    // are appended here before that happens.
    text.append(data)
    if (last) {
      val message = text.toString().also { text.setLength(0) }
      deliver { JupyterMessageBase.fromString(message) }
    }
    // The listener gets one more frame per request. Without this call, no further messages arrive
    // after the current one.
    webSocket.request(1)
    return null
  }

  override fun onBinary(webSocket: WebSocket, data: ByteBuffer, last: Boolean): CompletionStage<*>? {
    // The buffer is copied out for the same reason as the text: it may be reused once this method
    // returns.
    val chunk = ByteArray(data.remaining()).also { data.get(it) }
    bytes.write(chunk)
    if (last) {
      val message = bytes.toByteArray().also { bytes.reset() }
      deliver { JupyterMessageBase.fromBytes(ByteBuffer.wrap(message)) }
    }
    webSocket.request(1)
    return null
  }

  override fun onClose(webSocket: WebSocket, statusCode: Int, reason: String): CompletionStage<*>? {
    closedOnce(statusCode, reason)
    return null
  }

  override fun onError(webSocket: WebSocket, error: Throwable) {
    LOG.debug("Jupyter WebSocket error", error)
    // 1006 is the standard WebSocket status for an abnormal closure, which is reported when the
    // connection fails without a close frame.
    closedOnce(1006, error.message ?: "")
  }

  private fun closedOnce(statusCode: Int, reason: String) {
    // remote is derived from closedHere. For example, after close() here, the peer's close frame
    // gives remote=false.
    if (closed.compareAndSet(false, true)) onClose(statusCode, reason, !closedHere.get())
  }

  private fun deliver(parse: () -> JupyterMessage) {
    // A message that cannot be parsed is logged and dropped. An exception from the handler is
    // logged too, so the listener keeps receiving.
    val message = try { parse() } catch (e: Exception) { LOG.warn("Cannot read Jupyter message", e); return }
    try {
      onMessage(message)
    }
    catch (e: Exception) {
      LOG.error("Error while processing Jupyter message $message", e)
    }
  }

  companion object {
    private val LOG = logger<JupyterWebSocketClient>()
    private val RESTRICTED_HEADERS = setOf("connection", "content-length", "expect", "host", "upgrade")

    /** Opens the WebSocket of [request] (a ws:// or wss:// URI) with its headers. */
    suspend fun create(request: HttpSession.Request,
                       useSystemProxy: Boolean,
                       onClose: (statusCode: Int, reason: String, remote: Boolean) -> Unit,
                       onMessage: (JupyterMessage) -> Unit): HttpSession.Response<JupyterKernelCommunicationClient> {
      val client = JupyterWebSocketClient(onClose, onMessage)
      // When the request sets no timeout, the connect timeout is 10,000 ms.
      val httpClient = HttpClient.newBuilder()
        .connectTimeout(Duration.ofMillis((request.timeoutMs ?: 10_000).toLong()))
        .apply { if (useSystemProxy) proxy(ProxySelector.getDefault()) }
        .build()
      val builder = httpClient.newWebSocketBuilder()
      // Headers that the WebSocket builder handles itself are skipped, as are those with empty
      // values. The names are compared in lower case, so "Host" and "host" are treated alike.
      request.headers
        .filter { (key, value) -> key.lowercase() !in RESTRICTED_HEADERS && !key.lowercase().startsWith("sec-websocket") && value.isNotEmpty() }
        .forEach { (key, value) -> builder.header(key, value) }
      // The listener callbacks use their own webSocket parameter, so frames that arrive before
      // this assignment are still handled.
      client.webSocket = builder.buildAsync(request.uri, client).await()
      // The result is reported as HTTP 101, Switching Protocols, with no headers.
      return HttpSession.Response(101, emptyList(), client)
    }
  }
}
