package com.intellij.jupyter.core.jupyter.helper

import com.intellij.jupyter.core.jupyter.actions.ActionDestination
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.notebooks.visualization.cellSelectionModel
import com.intellij.notebooks.visualization.context.NotebookDataContext
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ScrollType

/** Moving the cell selection of the context's Jupyter editor. */
object JupyterActionHelper {
  /** The cell above or below the selected one; null at the notebook's start or end. */
  fun getNextInterval(dataContext: DataContext, destination: ActionDestination): NotebookCellLines.Interval? {
    val editor = JupyterHelper.getJupyterEditor(dataContext) ?: return null
    // The context's cell comes first, then the editor's primary selected cell; the result is null
    // when there is neither.
    val current = NotebookDataContext.getSelectedCellInterval(dataContext) ?: editor.cellSelectionModel?.primarySelectedCellOrNull ?: return null
    // UP steps to the previous ordinal and any other destination to the next. getOrNull gives null
    // past either end, for example at ordinal -1.
    val ordinal = if (destination == ActionDestination.UP) current.ordinal - 1 else current.ordinal + 1
    return NotebookCellLines.get(editor).intervals.getOrNull(ordinal)
  }

  /** Selects the cell above or below the selected one and scrolls to it. */
  fun performSelectCell(dataContext: DataContext, destination: ActionDestination) {
    val editor = JupyterHelper.getJupyterEditor(dataContext) ?: return
    val next = getNextInterval(dataContext, destination) ?: return
    select(editor, next)
  }

  /**
   * After a run: selects the cell below the one at the caret. The selection is read from the editor, as
   * the context may still hold the cell that ran.
   */
  fun focusNextCellAfterRun(dataContext: DataContext) {
    val editor = JupyterHelper.getJupyterEditor(dataContext) ?: return
    val current = editor.cellSelectionModel?.primarySelectedCellOrNull ?: return
    // Nothing happens after the last cell.
    val next = NotebookCellLines.get(editor).intervals.getOrNull(current.ordinal + 1) ?: return
    select(editor, next)
  }

  private fun select(editor: Editor, interval: NotebookCellLines.Interval) {
    // Without a cell selection model the cell is not selected and the scroll is skipped too.
    editor.cellSelectionModel?.selectSingleCell(interval) ?: return
    editor.scrollingModel.scrollToCaret(ScrollType.MAKE_VISIBLE)
  }
}
