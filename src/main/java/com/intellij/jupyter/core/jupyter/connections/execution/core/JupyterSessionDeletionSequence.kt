package com.intellij.jupyter.core.jupyter.connections.execution.core

import com.intellij.jupyter.core.jupyter.connections.server.JupyterServers
import com.intellij.openapi.diagnostic.logger

/** Deletes a notebook's session on its server (which shuts its kernel down), then releases the client side. */
internal object JupyterSessionDeletionSequence {
  suspend fun execute(session: JupyterNotebookSession) {
    try {
      // Without a cached server, only the local side is released.
      JupyterServers.getInstance().getCachedServer(session.connectionParameters)?.client?.deleteSession(session.sessionId)
    }
    catch (e: Exception) {
      // Cancellation still propagates, after the finally block has run.
      if (e is kotlinx.coroutines.CancellationException) throw e
      logger<JupyterSessionDeletionSequence>().warn("Cannot delete Jupyter session ${session.sessionId}", e)
    }
    finally {
      // Runs on success, failure and cancellation alike, so the local session is released however
      // the server call ends.
      session.internalDeleteSession()
    }
  }
}
