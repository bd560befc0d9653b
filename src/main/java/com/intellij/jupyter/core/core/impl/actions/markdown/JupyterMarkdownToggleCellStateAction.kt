/*
 * Toggles the selected markdown cell between its rendered view and editing, and labels itself for
 * the next step. update enables and shows the action through two providers on the shared Jupyter
 * updater, then sets the text and icon from the cell's rendered flag. actionPerformed inverts that
 * same flag. Both paths resolve the editor, the selected cell interval and the inlay cell the same
 * way and stop at the first null.
 */
package com.intellij.jupyter.core.core.impl.actions.markdown

import com.intellij.icons.AllIcons
import com.intellij.jupyter.core.core.impl.actions.getJupyterActionUpdater
import com.intellij.jupyter.core.jupyter.JupyterBundle
import com.intellij.jupyter.core.jupyter.helper.JupyterHelper
import com.intellij.jupyter.core.jupyter.helper.getMarkdownRendered
import com.intellij.jupyter.core.jupyter.helper.setMarkdownRendered
import com.intellij.notebooks.jupyter.core.jupyter.CellType
import com.intellij.notebooks.ui.editor.actions.JupyterEditorAction
import com.intellij.notebooks.visualization.NotebookCellInlayManager
import com.intellij.notebooks.visualization.context.NotebookDataContext.getSelectedCellInterval
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.project.DumbAwareAction

class JupyterMarkdownToggleCellStateAction : DumbAwareAction(), JupyterEditorAction, ActionRemoteBehaviorSpecification.Frontend {
  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  private val actionUpdater = getJupyterActionUpdater().derive {
    addEnabledAndVisibleProvider { action, event ->
      val dataContext = event.dataContext
      // Needs no editor: a null selection compares unequal to MARKDOWN and yields false.
      val cell = dataContext.getSelectedCellInterval()
      cell?.type == CellType.MARKDOWN
    }
    // Second check: the inlay manager must hold a cell for the selection, looked up with
    // getCellOrNull.
    addEnabledAndVisibleProvider { action, e ->
      val dataContext = e.dataContext
      val editor = JupyterHelper.getJupyterEditor(dataContext) ?: return@addEnabledAndVisibleProvider false
      val cell = dataContext.getSelectedCellInterval() ?: return@addEnabledAndVisibleProvider false
      NotebookCellInlayManager.get(editor)?.getCellOrNull(cell) != null
    }
  }

  override fun update(event: AnActionEvent) {
    // This block runs after the providers and sets the label and icon; enabled and visible stay as
    // the providers set them. It returns early when any lookup fails.
    actionUpdater.update(this, event) {
      val dataContext = event.dataContext
      val editor = JupyterHelper.getJupyterEditor(dataContext) ?: return@update
      val cell = dataContext.getSelectedCellInterval() ?: return@update
      val editorCell = NotebookCellInlayManager.get(editor)?.getCell(cell) ?: return@update
      // A rendered cell offers the edit label and Edit icon; an unrendered one offers the accept
      // label and Checked icon.
      val isRendered = editorCell.getMarkdownRendered()
      if (isRendered) {
        event.presentation.text = JupyterBundle.message(
          "action.JupyterMarkdownToggleCellStateAction.edit.text")
        event.presentation.icon = AllIcons.Actions.Edit
      }
      else {
        event.presentation.text = JupyterBundle.message(
          "action.JupyterMarkdownToggleCellStateAction.accept.text")
        event.presentation.icon = AllIcons.Actions.Checked
      }
    }
  }

  override fun actionPerformed(e: AnActionEvent) {
    val dataContext = e.dataContext
    val editor = JupyterHelper.getJupyterEditor(dataContext) ?: return
    val cell = dataContext.getSelectedCellInterval() ?: return
    val editorCell = NotebookCellInlayManager.get(editor)?.getCell(cell) ?: return
    // Inverts the current flag, e.g. a rendered cell (true) becomes unrendered (false), so the
    // next update shows the accept label.
    editorCell.setMarkdownRendered(!editorCell.getMarkdownRendered())
  }
}
