package com.intellij.jupyter.core.executor.kernel.client

import com.intellij.jupyter.core.jupyter.connections.execution.JupyterKernelCommunicationClient
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessage
import com.intellij.openapi.Disposable

/**
 * Associated with jupyter kernel, should live only while kernel lives
 */
interface JupyterKernelClient: Disposable {
     /**
     * should throw if cannot create the client for some reason
     * it guarantees to return valid client atm
     */
    suspend fun createWebSocketClientForKernel(
        onMessage: (JupyterMessage) -> Unit,
        onClose: (code: Int, reason: String, remote: Boolean) -> Unit
    ): JupyterKernelCommunicationClient

    /**
     * No-op by default, so implementations that don't need the kernel info reply can ignore it.
     */
    fun notifyKernelInfoReply(message: JupyterMessage) {}
}
