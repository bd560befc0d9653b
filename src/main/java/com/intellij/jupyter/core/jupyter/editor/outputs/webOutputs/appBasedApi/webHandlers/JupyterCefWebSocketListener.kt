/*
 * Receives the lifecycle events and inbound text of the WebSocket client routed to it by UUID;
 * disposing it drops that registration.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.webHandlers

import com.intellij.openapi.Disposable
import java.nio.file.Path
import org.jetbrains.io.webSocket.WebSocketClient

interface JupyterCefWebSocketListener : Disposable.Default {
  fun clientConnected(client: WebSocketClient)

  fun clientDisconnected()

  fun messageFromFrontEndArrived(message: CharSequence)

  fun resolveFilePath(path: String): Path?
}
