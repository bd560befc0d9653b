// Stand-in for the host IDE's built-in server web socket client, so that the plug-in runs outside the IDE: keeps the frames sent to it.
package org.jetbrains.io.webSocket

import io.netty.buffer.ByteBuf
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame
import org.jetbrains.io.jsonRpc.Client
import java.util.concurrent.CopyOnWriteArrayList

open class WebSocketClient : Client() {
  /** Frames sent, as bytes with whether they were binary. */
  val frames: MutableList<Pair<ByteArray, Boolean>> = CopyOnWriteArrayList()
  var heartbeats: Int = 0
    private set
  var isDisconnected: Boolean = false
    private set

  open fun sendFrame(buffer: ByteBuf, isBinary: Boolean) {
    val bytes = ByteArray(buffer.readableBytes())
    buffer.readBytes(bytes)
    buffer.release()
    frames += bytes to isBinary
  }

  open fun sendHeartbeat() {
    heartbeats++
  }

  open fun disconnect(frame: CloseWebSocketFrame) {
    frame.release()
    isDisconnected = true
  }
}
