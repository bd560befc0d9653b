package com.intellij.jupyter.core.jupyter.connections.execution.core

import com.intellij.jupyter.core.executor.JupyterExecutionManager
import com.intellij.jupyter.core.jupyter.connections.http.HttpSession
import com.intellij.jupyter.core.jupyter.connections.http.JupyterRestClientErrorResponseException
import com.intellij.jupyter.core.jupyter.connections.server.JupyterServers

/**
 * Called when the kernel channel closed under a send: when the server no longer knows the session, the
 * notebook's execution is killed so that the next run starts a new session.
 */
internal suspend fun JupyterExecutionManager.refreshExecutionManager() {
  // Without a session there is nothing to check.
  val session = session ?: return
  // Only an already cached server is asked; no new connection is made.
  val client = JupyterServers.getInstance().getCachedServer(session.connectionParameters)?.client ?: return
  try {
    // Only a 404 means the server has lost the session. Other error statuses leave execution as it
    // is.
    client.request(HttpSession.Method.GET, "api/sessions/${session.sessionId}")
  }
  catch (e: JupyterRestClientErrorResponseException) {
    if (e.code == 404) killExecution()
  }
}
