/*
 * Base for notebook actions that work on the cell lines and the cell selection of a notebook
 * editor. update hands off to an updater that is built once, on first use, and enables the action
 * only when the data context holds a notebook editor with cell selection support. actionPerformed
 * checks the same updater again, then gets the editor, its NotebookCellLines and its selection
 * model, and passes them to the abstract four-argument overload. Subclasses implement that
 * overload and can add enablement rules by overriding createActionUpdater.
 */
package com.intellij.jupyter.core.core.impl.actions.select

import com.intellij.jupyter.core.core.impl.actions.JupyterActonUpdater
import com.intellij.jupyter.core.core.impl.actions.getJupyterActionUpdater
import com.intellij.jupyter.core.fus.LoggableNotebookAction
import com.intellij.notebooks.ui.editor.actions.JupyterEditorAction
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.notebooks.visualization.NotebookCellSelectionModel
import com.intellij.notebooks.visualization.context.NotebookDataContext
import com.intellij.notebooks.visualization.cellSelectionModel
import com.intellij.notebooks.visualization.hasCellSelectionModelSupport
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.DumbAwareAction

abstract class NotebookCellLinesWithSelectionActionBase : DumbAwareAction(),
                                                          ActionRemoteBehaviorSpecification.Frontend,
                                                          LoggableNotebookAction, JupyterEditorAction {
  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  /**
   * Lazy, so the overridable createActionUpdater runs on first update or invocation rather than
   * while the base constructor runs, before subclass state is initialized.
   */
  private val actionUpdater: JupyterActonUpdater by lazy { createActionUpdater() }

  /**
   * Final, so subclasses change enablement only through createActionUpdater.
   */
  final override fun update(event: AnActionEvent) {
    actionUpdater.update(this, event)
  }

  protected open fun createActionUpdater(): JupyterActonUpdater =
    getJupyterActionUpdater()
      .derive {
        // A missing notebook editor, or one without cell selection support, makes this provider
        // false and disables the action.
        addEnabledProvider { _, e ->
          NotebookDataContext.getNotebookEditor(e.dataContext)
                  ?.takeIf { it.hasCellSelectionModelSupport } != null
        }
      }

  abstract fun actionPerformed(event: AnActionEvent,
                               editor: EditorImpl,
                               cellLines: NotebookCellLines,
                               cellSelection: NotebookCellSelectionModel)

  final override fun actionPerformed(event: AnActionEvent) {
    // Runs the enabled providers again when invoked, so the action does nothing if the context no
    // longer meets them.
    if (!actionUpdater.isEnabled(this, event)) return

    NotebookDataContext.getNotebookEditor(event.dataContext)
            ?.takeIf { it.hasCellSelectionModelSupport }
            ?.let { editor ->
              val cellLines = NotebookCellLines.get(editor)
              // If the editor has no selection model, the overload is not called and nothing
              // happens.
              editor.cellSelectionModel?.let { cellSelection ->
                actionPerformed(event,
                                editor,
                                cellLines,
                                cellSelection)
              }
            }
  }
}
