/*
 * Defines a closeable client that sends Jupyter messages asynchronously; disposing it through the
 * platform disposer just closes it.
 */
package com.intellij.jupyter.core.jupyter.connections.execution

import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessage
import com.intellij.openapi.Disposable

import java.io.Closeable

interface JupyterKernelCommunicationClient : Closeable, Disposable {
    suspend fun send(content: JupyterMessage)

    override fun dispose() {
        close()
    }
}
