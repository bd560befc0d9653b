/*
 * Extension point for ways to interrupt a running kernel session, plus a dispatcher that picks one
 * handler per session.
 */
package com.intellij.jupyter.core.jupyter.connections.action

import com.intellij.jupyter.core.jupyter.connections.execution.core.JupyterNotebookSession
import com.intellij.openapi.extensions.ExtensionPointName
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
interface JupyterKernelInterruptHandler {
  suspend fun isApplicable(session: JupyterNotebookSession): Boolean
  suspend fun interrupt(session: JupyterNotebookSession)

  companion object {
    val EP_NAME = ExtensionPointName.create<JupyterKernelInterruptHandler>("com.intellij.jupyter.core.jupyter.connections.execution.core.jupyterKernelInterruptHandler")

    // Handlers are tried in extension list order and the first whose isApplicable returns true is
    // used. If none applies, error throws an IllegalStateException naming the session id. Because
    // find is inline, the suspending isApplicable can be called inside its lambda.
    suspend fun interrupt(session: JupyterNotebookSession) {
      val handler = EP_NAME.extensionList.find {
        it.isApplicable(session)
      } ?: error("No applicable Jupyter kernel interrupt handler found for ${session.sessionId}")
      handler.interrupt(session)
    }
  }
}
