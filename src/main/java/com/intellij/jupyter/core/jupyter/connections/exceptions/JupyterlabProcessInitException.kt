/*
 * Exception for a managed Jupyter server process that failed to start, whose message is rebuilt on
 * every read from the exit code, the cause and the handler's error data, and then shown in a
 * dialog.
 */
package com.intellij.jupyter.core.jupyter.connections.exceptions

import com.intellij.jupyter.core.jupyter.JupyterBundle
import com.intellij.jupyter.core.jupyter.connections.managed.JupyterManagedServerProcessHandler
import com.intellij.jupyter.core.jupyter.notification.JupyterNotification
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsContexts

class JupyterlabProcessInitException(
  val project: Project,
  val handler: JupyterManagedServerProcessHandler?,
  cause: Throwable?,
) : JupyterExecutionException(cause) {

  override val message: String get() = errorMessage()

  override suspend fun customShowErrorToUser(): Boolean {
    JupyterNotification.showErrorMessageDialog(project, errorMessage())
    return true
  }

  @NlsContexts.DialogMessage
  private fun errorMessage(): String {
    // Logging sits inside errorMessage, so every read of message and every dialog logs the cause
    // again.
    if (cause != null) {
      LOG.warn("Jupyter error", cause)
    }

    // A known exit code picks the "exited with code" header, while a null handler or a null exit
    // code falls back to "failed to start".
    val header = handler?.exitCode?.let {
      JupyterBundle.message("jupyter.managed.server.process.exited.with.code", it)
    } ?: JupyterBundle.message("jupyter.managed.server.failed.to.start")

    // Null parts are dropped and the rest are joined by newlines, and trimEnd removes trailing
    // whitespace such as a final newline in the error data.
    return listOfNotNull(header, cause?.message, handler?.collectErrorData())
      .joinToString("\n")
      .trimEnd()
  }

  companion object {
    private val LOG = Logger.getInstance(JupyterlabProcessInitException::class.java)
  }
}
