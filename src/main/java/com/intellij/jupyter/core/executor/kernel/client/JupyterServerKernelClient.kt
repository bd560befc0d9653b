/*
 * Opens the kernel's WebSocket through the client manager using the kernel and session ids it was
 * built with. It owns nothing that needs releasing.
 */
package com.intellij.jupyter.core.executor.kernel.client

import com.intellij.jupyter.core.jupyter.connections.client.JupyterClientManager
import com.intellij.jupyter.core.jupyter.connections.execution.JupyterKernelCommunicationClient
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessage

/** Opens the WebSocket channel of kernel [kernelId] of a server for the client session [sessionId]. */
class JupyterServerKernelClient(private val client: JupyterClientManager,
                                val kernelId: String,
                                private val sessionId: String) : JupyterKernelClient {
  /**
   * A null close reason from the socket is passed on as an empty string, so onClose always gets a
   * non-null reason.
   */
  override suspend fun createWebSocketClientForKernel(onMessage: (JupyterMessage) -> Unit,
                                                     onClose: (code: Int, reason: String, remote: Boolean) -> Unit): JupyterKernelCommunicationClient =
    client.createKernelWebSocket(kernelId, sessionId, onMessage) { code, reason, remote -> onClose(code, reason ?: "", remote) }

  /**
   * Does nothing; the socket belongs to the returned communication client.
   */
  override fun dispose() {}
}
