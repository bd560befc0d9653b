/*
 * Gives notebook editor actions one update path and one perform path. update sets the presentation
 * through an updater made once per action from the shared Jupyter rule plus a notebook-editor
 * check. actionPerformed checks that enabled verdict again and hands the editor and its cell lines
 * to the subclass, which may add rules by overriding createActionUpdater.
 */
package com.intellij.jupyter.core.core.impl.actions

import com.intellij.notebooks.ui.editor.actions.JupyterEditorAction
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.notebooks.visualization.context.NotebookDataContext
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.DumbAwareAction

/**
 * Base for actions over the cell lines of the notebook editor in the data context.
 */
abstract class NotebookCellLinesActionBase : DumbAwareAction(), JupyterEditorAction, ActionRemoteBehaviorSpecification.Frontend {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  /**
   * Lazy, so a subclass override of createActionUpdater runs on first use and not during
   * construction.
   */
  private val actionUpdater: JupyterActonUpdater by lazy { createActionUpdater() }

  protected open fun createActionUpdater(): JupyterActonUpdater = getJupyterActionUpdater().derive {
    addEnabledProvider { _, e -> NotebookDataContext.getNotebookEditor(e.dataContext) != null }
  }

  final override fun update(event: AnActionEvent) {
    actionUpdater.update(this, event)
  }

  abstract fun actionPerformed(event: AnActionEvent, editor: EditorImpl, cellLines: NotebookCellLines)

  final override fun actionPerformed(event: AnActionEvent) {
    // Checked again so that a call without a preceding update keeps the same rules.
    if (!actionUpdater.isEnabled(this, event)) return
    val editor = NotebookDataContext.getNotebookEditor(event.dataContext) ?: return
    actionPerformed(event, editor, NotebookCellLines.get(editor))
  }
}
