/*
 * Restarts the kernel of the notebook found in the action event. actionPerformed resolves the
 * project and notebook file and quietly does nothing if either is absent. Otherwise, on a
 * background coroutine, it records a usage statistic and delegates to
 * JupyterKernelRestartSupport.restartKernel. update shows the action only when a session exists or
 * is being restored.
 */
package com.intellij.jupyter.core.jupyter.connections.action

import com.intellij.jupyter.core.executor.kernel.session.restore.JupyterRestoreRemoteSessionWatch.Companion.sessionRestoring
import com.intellij.jupyter.core.fus.JupyterFeaturesCollector
import com.intellij.jupyter.core.jupyter.editor.actions.JupyterActionPresentationModifier
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.utils.launchBackground
import com.intellij.jupyter.core.jupyter.helper.getNotebookFile
import com.intellij.jupyter.core.jupyter.notification.JupyterNotification
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

class JupyterRestartKernelAction : DumbAwareAction() {
  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val file = e.getNotebookFile() ?: return
    launchBackground {
      JupyterFeaturesCollector.onRestartKernel()
      try {
        JupyterKernelRestartSupport.restartKernel(project, file)
      }
      catch (t: Throwable) {
        JupyterNotification.showErrorDialog(project, t)
      }
    }
  }

  override fun update(e: AnActionEvent) {
    // Restoring counts too, so a restart can be requested while a remote session is still coming
    // back.
    e.presentation.setEnabledAndVisible(e.hasActiveSession() || e.sessionRestoring)
    JupyterActionPresentationModifier.modifyPresentationIfRequired(this, e)
  }

  /**
   * update runs on a background thread, keeping the session checks off the event dispatch thread.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
