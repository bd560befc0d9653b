/*
 * Switches the selected notebook cell from its rendered markdown view to editing. update enables
 * and shows the action only while the selected cell reports itself as rendered. actionPerformed
 * puts the editor into edit mode, shows the caret row, clears the cell's rendered flag and scrolls
 * the caret into view.
 */
package com.intellij.jupyter.core.core.impl.actions.markdown

import com.intellij.jupyter.core.core.impl.actions.getJupyterActionUpdater
import com.intellij.jupyter.core.jupyter.helper.JupyterHelper
import com.intellij.jupyter.core.jupyter.helper.getMarkdownRendered
import com.intellij.jupyter.core.jupyter.helper.setMarkdownRendered
import com.intellij.notebooks.ui.editor.actions.JupyterEditorAction
import com.intellij.notebooks.ui.editor.actions.command.mode.NotebookEditorMode
import com.intellij.notebooks.ui.editor.actions.command.mode.setMode
import com.intellij.notebooks.visualization.NotebookCellInlayManager
import com.intellij.notebooks.visualization.context.NotebookDataContext.getSelectedCellInterval
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.editor.ScrollType
import com.intellij.openapi.project.DumbAwareAction

class JupyterMarkdownSetEditModeAction : DumbAwareAction(), JupyterEditorAction, ActionRemoteBehaviorSpecification.Frontend {
  private val actionUpdater = getJupyterActionUpdater().derive {
      addEnabledAndVisibleProvider { action, event ->
        isEnabled(event.dataContext)
      }
    }

  override fun update(event: AnActionEvent) {
    actionUpdater.update(this, event)
  }

  /**
   * The editor mode and caret-row setting change before the cell lookup, so they apply even when
   * that lookup returns null.
   */
  override fun actionPerformed(e: AnActionEvent) {
    val dataContext = e.dataContext
    val editor = JupyterHelper.getJupyterEditor(dataContext) ?: return
    val cell = e.dataContext.getSelectedCellInterval() ?: return
    editor.setMode(NotebookEditorMode.EDIT)
    editor.settings.isCaretRowShown = true
    val editorCell = NotebookCellInlayManager.get(editor)?.getCell(cell) ?: return
    editorCell.setMarkdownRendered(false)
    // Scrolling comes last, after the rendered flag is cleared, and MAKE_VISIBLE moves the view
    // only if the caret is out of sight.
    editor.scrollingModel.scrollToCaret(ScrollType.MAKE_VISIBLE)
  }

  override fun getActionUpdateThread() = ActionUpdateThread.BGT
  private fun isEnabled(dataContext: DataContext): Boolean {
    val editor = JupyterHelper.getJupyterEditor(dataContext) ?: return false
    val cell = dataContext.getSelectedCellInterval() ?: return false
    // A missing editor, selection or cell gives false; otherwise the cell's current rendered flag
    // is the answer.
    return NotebookCellInlayManager.get(editor)?.getCell(cell)?.getMarkdownRendered() ?: return false
  }
}
