/*
 * Action that interrupts a notebook's kernel. It is shown while the notebook has a session and
 * enabled only while the kernel is working. When invoked on a notebook under the debugger it hands
 * the event to the run toolbar's stop action. Otherwise it asks the notebook's execution manager
 * to interrupt execution through launchBackground.
 */
package com.intellij.jupyter.core.jupyter.connections.action

import com.intellij.jupyter.core.executor.JupyterExecutionManager
import com.intellij.jupyter.core.fus.JupyterFeaturesCollector
import com.intellij.jupyter.core.jupyter.actions.utils.JupyterDebugger
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.utils.launchBackground
import com.intellij.jupyter.core.jupyter.helper.getNotebookFile
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.project.DumbAware
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
open class JupyterInterruptKernelAction : AnAction(), DumbAware {
  override fun getActionUpdateThread(): ActionUpdateThread =
    ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    // Visibility and enablement are checked separately, so a live session with an idle kernel
    // shows a disabled action.
    e.presentation.setVisible(isVisible(e))
    e.presentation.setEnabled(isEnabled(e))
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val notebookVirtualFile = e.getNotebookFile() ?: return
    // The usage event is recorded before the branch, so both the debugger path and the plain
    // interrupt path are counted.
    JupyterFeaturesCollector.onInterruptKernel()
    if (JupyterDebugger.isUnderDebugger(project, notebookVirtualFile)) {
      // An action must be registered under this id, otherwise the non-null assertion throws.
      val stopAction = ActionUtil.getAction("RunToolbarMainMultipleStopAction")!!
      stopAction.actionPerformed(e)
    } else {
      launchBackground {
        JupyterExecutionManager.getInstance(project, notebookVirtualFile).interruptExecution()
      }
    }

  }

  private fun isEnabled(e: AnActionEvent): Boolean {
    val project = e.project ?: return false
    val notebookVirtualFile = e.getNotebookFile() ?: return false
    return JupyterExecutionManager.getInstance(project, notebookVirtualFile).isKernelWorking()
  }

  private fun isVisible(e: AnActionEvent): Boolean {
    val project = e.project ?: return false
    val notebookVirtualFile = e.getNotebookFile() ?: return false
    return JupyterExecutionManager.getInstance(project, notebookVirtualFile).hasSession()
  }
}
