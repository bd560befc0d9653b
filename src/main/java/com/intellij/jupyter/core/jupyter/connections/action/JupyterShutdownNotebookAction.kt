/*
 * Shuts down the notebook's kernel. The action is offered only when the execution manager for the
 * project and file reports a session. The shutdown itself is delegated to shutdownNotebook on a
 * background coroutine.
 */
package com.intellij.jupyter.core.jupyter.connections.action

import com.intellij.jupyter.core.executor.JupyterExecutionManager
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.utils.launchBackground
import com.intellij.jupyter.core.jupyter.helper.getNotebookFile
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

class JupyterShutdownNotebookAction : DumbAwareAction() {
  override fun update(e: AnActionEvent) {
    // Hidden first, so an early return for a missing file or project leaves the action disabled
    // and invisible.
    e.presentation.setEnabledAndVisible(false)
    val notebookVirtualFile = e.getNotebookFile() ?: return
    val project = e.project ?: return
    val isKernelRunning = JupyterExecutionManager.getInstance(project, notebookVirtualFile).hasSession()
    e.presentation.setEnabledAndVisible(isKernelRunning)
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun actionPerformed(e: AnActionEvent) {
    val notebookVirtualFile = e.getNotebookFile() ?: return
    val project = e.project ?: return
    // The handler returns right away while shutdownNotebook runs in the background.
    launchBackground {
      shutdownNotebook(project, notebookVirtualFile)
    }
  }
}
