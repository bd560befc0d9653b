/*
 * Frontend side of run-all-above: the update logic decides whether the action is enabled, while
 * execution is left to the handler passed in. Enabling takes the shared Jupyter updater's checks
 * plus one extra rule requiring no debugger session and a selected cell that is not the first.
 */
package com.intellij.jupyter.core.core.impl.actions.run

import com.intellij.jupyter.core.core.impl.actions.JupyterActonUpdater
import com.intellij.jupyter.core.core.impl.actions.getJupyterActionUpdater
import com.intellij.notebooks.ui.editor.actions.JupyterEditorAction
import com.intellij.notebooks.visualization.context.NotebookDataContext
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.editor.actionSystem.EditorAction
import com.intellij.openapi.editor.actionSystem.EditorActionHandler

@Suppress("DEPRECATION")
abstract class NotebookRunAllAboveActionBase(handler: EditorActionHandler) : EditorAction(handler), JupyterEditorAction,
                                                                             ActionRemoteBehaviorSpecification.Frontend {
  /**
   * Built once per action instance: the shared updater extended with the cell-above rule from
   * configureAboveUpdater.
   */
  private val actionUpdater = getJupyterActionUpdater().derive(::configureAboveUpdater)

  override fun update(event: AnActionEvent) {
    actionUpdater.update(this, event)
  }

  private fun isCellAboveEnabled(notebookEditorAction: JupyterEditorAction, e: AnActionEvent): Boolean {
    // The debugger is checked first, so an active debugger session disables the action whatever
    // cell is selected.
    if (!NotebookActionHandler.isNotUnderDebugger(e)) return false
    val dataContext = e.dataContext
    val cellIndex = NotebookDataContext.getSelectedCellInterval(dataContext)?.ordinal
    // Ordinal 0 (first cell) gives false since nothing lies above it; ordinal 2 gives true; with
    // no selected interval the action stays enabled.
    return cellIndex == null || cellIndex > 0
  }

  private fun configureAboveUpdater(builder: JupyterActonUpdater.Builder) {
    builder.addEnabledProvider(this::isCellAboveEnabled)
  }
}
