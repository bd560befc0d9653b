/*
 * Kernel interrupt handler that interrupts a session by sending an interrupt request and waiting
 * for the reply.
 */
package com.intellij.jupyter.core.jupyter.connections.action

import com.intellij.jupyter.core.jupyter.connections.execution.core.JupyterNotebookSession
import com.intellij.jupyter.core.jupyter.connections.execution.core.sendInterruptRequestAndWaitReply
import com.intellij.openapi.diagnostic.Logger
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
class JupyterByRequestKernelInterruptHandler : JupyterKernelInterruptHandler {
  /**
   * Applies to every session, so once reached in the handler list it is always chosen.
   */
  override suspend fun isApplicable(session: JupyterNotebookSession): Boolean = true

  override suspend fun interrupt(session: JupyterNotebookSession) {
    // A failed interrupt is only logged as an error with the session id and is not rethrown, so
    // the caller sees the call complete normally.
    session.sendInterruptRequestAndWaitReply().onFailure {
      Logger.getInstance(JupyterByRequestKernelInterruptHandler::class.java).error(
        "Cannot interrupt kernel ${session.sessionId} by request",
        it)
    }
  }
}
