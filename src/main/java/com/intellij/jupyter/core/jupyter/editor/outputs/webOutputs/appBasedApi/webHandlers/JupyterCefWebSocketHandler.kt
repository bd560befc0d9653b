/*
 * Routes WebSocket connections from embedded web views to the listener each one was registered
 * for, using a random UUID as the routing key. registerListener stores a listener in the map under
 * a fresh UUID, removes it when the listener is disposed, and returns a ws URL that carries that
 * UUID as a query parameter. A handshake is accepted only if its uuid still maps to a listener. On
 * connect the listener is attached to the client as user data, so disconnects and incoming
 * messages reach it without another map lookup. The map lives on the registered extension
 * instance, which the companion reaches through getMe.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.webHandlers

import com.intellij.notebooks.jupyter.core.jupyter.preview.addPathSegment
import com.intellij.notebooks.jupyter.core.jupyter.preview.getJupyterBaseUrl
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import io.netty.handler.codec.http.FullHttpRequest
import java.util.UUID
import java.util.concurrent.ConcurrentSkipListMap
import org.apache.http.client.utils.URIBuilder
import org.jetbrains.ide.HttpRequestHandler
import org.jetbrains.io.jsonRpc.Client
import org.jetbrains.io.jsonRpc.MessageServer
import org.jetbrains.io.webSocket.WebSocketClient
import org.jetbrains.io.webSocket.WebSocketHandshakeHandler

class JupyterCefWebSocketHandler : WebSocketHandshakeHandler() {

  /**
   * A concurrent sorted map lets registration, disposal callbacks and handshake lookups touch the
   * map without extra locking.
   */
  private val listeners = ConcurrentSkipListMap<UUID, JupyterCefWebSocketListener>()

  override fun isSupported(request: FullHttpRequest): Boolean {
    val supported = super.isSupported(request)
    if (!supported)
      return false
    val uri = request.uri()
    val uuidFromUri = getUidFromWsUri(uri)
    // Rejects the handshake when the URI has no uuid parameter or when the listener for that uuid
    // has already been disposed and removed.
    return uuidFromUri?.let { getMe().listeners[it] } != null
  }

  /**
   * Parameters are the handshake query already split by name; a client without a uuid, or one that
   * is not a WebSocketClient, stays connected but gets no listener, so its messages are dropped.
   */
  override fun connected(client: Client, parameters: Map<String, List<String>>?) {
    super.connected(client, parameters)
    parameters ?: return
    client as? WebSocketClient ?: return
    val uuidFromParams = getUidFromWsParams(parameters) ?: return
    val listener = getMe().listeners[uuidFromParams] ?: return
    client.putUserData(JUPYTER_WEB_SOCKET_LISTENER_KEY, listener)
    client.putUserData(UUID_KEY, uuidFromParams)
    listener.clientConnected(client)
  }

  /**
   * Only notifies the listener: the map entry stays until the listener is disposed, so the same
   * URL can connect again.
   */
  override fun disconnected(client: Client) {
    client as? WebSocketClient ?: return
    val listener = client.getUserData(JUPYTER_WEB_SOCKET_LISTENER_KEY) ?: return
    listener.clientDisconnected()
  }

  /**
   * Messages from a client with no attached listener are ignored.
   */
  override fun getMessageServer(): MessageServer = MessageServer { client, message ->
    client.getUserData(JUPYTER_WEB_SOCKET_LISTENER_KEY)?.messageFromFrontEndArrived(message)
  }

  companion object {
    private val JUPYTER_WEB_SOCKET_LISTENER_KEY = Key.create<JupyterCefWebSocketListener>("JupyterListener")
    private val UUID_KEY = Key.create<UUID>("UUID")

    private fun getMe() = HttpRequestHandler.EP_NAME.findExtensionOrFail(JupyterCefWebSocketHandler::class.java)

    /**
     * Builds the URL from the ws base URL, the ws_jupyter path segment and uuid=<random UUID>; it
     * returns the builder so callers can add further parameters.
     */
    fun registerListener(listener: JupyterCefWebSocketListener): URIBuilder {
      val uuid = UUID.randomUUID()
      getMe().listeners[uuid] = listener
      Disposer.register(listener) {
        getMe().listeners.remove(uuid)
      }
      return getJupyterBaseUrl(
        protocol = "ws",
      )
        .addPathSegment(JUPYTER_WS_URI)
        .addParameter(UUID_PARAMETER_NAME, uuid.toString())
    }

    fun getListener(uuid: UUID): JupyterCefWebSocketListener? {
      return getMe().listeners[uuid]
    }

    internal fun listenerExists(): Boolean = getMe().listeners.isNotEmpty()
   
    /**
     * isSupported sees the raw request URI, while connected receives parameters already parsed, so
     * each has its own parser; only the first uuid value is used.
     */
    private fun getUidFromWsUri(uri: String): UUID? {
      val params = URIBuilder(uri).queryParams
      val uuid = params.firstOrNull { it.name == UUID_PARAMETER_NAME }
      return uuid?.let { UUID.fromString(it.value) }
    }

    private fun getUidFromWsParams(params: Map<String, List<String>>): UUID? {
      val uuid = params[UUID_PARAMETER_NAME]?.getOrNull(0) ?: return null
      return UUID.fromString(uuid)
    }

    private const val JUPYTER_WS_URI = "ws_jupyter"
    private const val UUID_PARAMETER_NAME = "uuid"
  }
}
