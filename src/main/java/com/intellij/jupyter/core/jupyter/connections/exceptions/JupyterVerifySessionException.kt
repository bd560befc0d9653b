/*
 * Execution exception for a failed session check that uses a bundled message; showing it to the
 * user brings up the Jupyter tool window on the EDT and opens an error dialog.
 */
package com.intellij.jupyter.core.jupyter.connections.exceptions

import com.intellij.jupyter.core.jupyter.JupyterBundle
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.utils.launchEdt
import com.intellij.jupyter.core.jupyter.notification.JupyterNotification
import com.intellij.jupyter.core.jupyter.server.ui.getJupyterToolWindow
import com.intellij.openapi.project.Project

class JupyterVerifySessionException(
  val project: Project,
  t: Throwable
): JupyterExecutionException(JupyterBundle.message("dialog.message.verify.session.failed"), t) {

  override suspend fun customShowErrorToUser(): Boolean {
    launchEdt {
      // The null-safe call means that when no tool window is found, only the dialog is shown.
      getJupyterToolWindow(project)?.show()
    }
    JupyterNotification.showErrorMessageDialog(project, message)
    return true
  }
}
