/*
 * Restarts the notebook's kernel and then runs all cells, one after the other on a background
 * coroutine. Enablement follows the same rule as the plain restart action: an active or restoring
 * session. Unlike that action, no feature statistic is recorded here. Any failure in either step
 * is reported through an error dialog.
 */
package com.intellij.jupyter.core.jupyter.connections.action

import com.intellij.jupyter.core.executor.kernel.session.restore.JupyterRestoreRemoteSessionWatch.Companion.sessionRestoring
import com.intellij.jupyter.core.jupyter.actions.JupyterEditorRunActionsHandler
import com.intellij.jupyter.core.jupyter.editor.actions.JupyterActionPresentationModifier
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.utils.launchBackground
import com.intellij.jupyter.core.jupyter.helper.getNotebookFile
import com.intellij.jupyter.core.jupyter.notification.JupyterNotification
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

class JupyterRestartKernelAndRunAllAction : DumbAwareAction() {
  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val file = e.getNotebookFile() ?: return
    // The data context is captured before the coroutine starts, so runAll receives the context of
    // the originating event.
    val ctx = e.dataContext
    launchBackground {
      try {
        JupyterKernelRestartSupport.restartKernel(project, file)
        // runAll is reached only if restartKernel returned normally; a failed restart goes
        // straight to the error dialog and no cells run.
        JupyterEditorRunActionsHandler().runAll(ctx)
      }
      catch (t: Throwable) {
        JupyterNotification.showErrorDialog(project, t)
      }
    }
  }

  override fun update(e: AnActionEvent) {
    e.presentation.setEnabledAndVisible(e.hasActiveSession() || e.sessionRestoring)
    JupyterActionPresentationModifier.modifyPresentationIfRequired(this, e)
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
