// Stand-in for the host IDE's built-in server web socket handshake handler, so that the plug-in runs outside the IDE.
package org.jetbrains.io.webSocket

import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.HttpHeaderNames
import org.jetbrains.ide.HttpRequestHandler
import org.jetbrains.io.jsonRpc.Client
import org.jetbrains.io.jsonRpc.MessageServer

abstract class WebSocketHandshakeHandler : HttpRequestHandler() {
  /** A web socket upgrade request. */
  override fun isSupported(request: FullHttpRequest): Boolean =
    request.headers().get(HttpHeaderNames.UPGRADE)?.equals("websocket", ignoreCase = true) == true

  open fun connected(client: Client, parameters: Map<String, List<String>>?) {}

  open fun disconnected(client: Client) {}

  protected abstract fun getMessageServer(): MessageServer

  /** What the server does with a text frame from [client]. */
  fun messageReceived(client: Client, message: CharSequence) = getMessageServer().messageReceived(client, message)
}
