/*
 * Frontend side of run-all: the update decides enablement and visibility, and execution is done by
 * the handler passed in. On top of the shared Jupyter updater it needs a project and a notebook
 * PSI file for the action to show at all, and no debugger session for it to be enabled; in the
 * project view popup a disabled action is also hidden.
 */
package com.intellij.jupyter.core.core.impl.actions.run

import com.intellij.jupyter.core.core.impl.actions.JupyterActonUpdater
import com.intellij.jupyter.core.core.impl.actions.getJupyterActionUpdater
import com.intellij.jupyter.core.jupyter.helper.JupyterHelper
import com.intellij.notebooks.ui.editor.actions.JupyterEditorAction
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.editor.actionSystem.EditorAction
import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import org.jetbrains.plugins.notebooks.psi.core.api.psi.NotebookPsiFile

@Suppress("DEPRECATION")
abstract class NotebookRunAllActionBase(handler: EditorActionHandler) : EditorAction(handler),
                                                                        JupyterEditorAction,
                                                                        ActionRemoteBehaviorSpecification.Frontend {
  /**
   * The shared updater extended with the PSI-file and debugger providers from
   * configureRunAllUpdater.
   */
  private val actionUpdater = getJupyterActionUpdater().derive(::configureRunAllUpdater)

  override fun update(event: AnActionEvent) {
    // updateVisibility is given as a trailing callback, so the project-view rule can read the
    // enabled state the updater has set.
    actionUpdater.update(this, event) {
      updateVisibility(event)
    }
  }

  private fun hasNotebookPsiFile(action: JupyterEditorAction, e: AnActionEvent): Boolean {
    return e.project != null && JupyterHelper.getPsiFile(e.dataContext) is NotebookPsiFile
  }

  private fun isNotUnderDebuggerEnabled(action: JupyterEditorAction, e: AnActionEvent): Boolean {
    return NotebookActionHandler.isNotUnderDebugger(e)
  }

  private fun configureRunAllUpdater(builder: JupyterActonUpdater.Builder) {
    builder.apply {
      // Governs both enabled and visible: without a project, or when the context's PSI file is not
      // a NotebookPsiFile, the action is hidden, not just greyed out.
      addEnabledAndVisibleProvider(::hasNotebookPsiFile)
      // Only affects enabled, so under the debugger the action stays visible but disabled.
      addEnabledProvider(::isNotUnderDebuggerEnabled)
    }
  }

  private fun updateVisibility(e: AnActionEvent) {
    if (e.place == ActionPlaces.PROJECT_VIEW_POPUP) {
      // In the project view popup a disabled action is hidden; other places keep the visibility
      // the updater chose.
      e.presentation.isVisible = e.presentation.isEnabled
    }
  }
}
