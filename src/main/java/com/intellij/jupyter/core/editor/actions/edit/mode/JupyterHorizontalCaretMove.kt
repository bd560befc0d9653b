package com.intellij.jupyter.core.editor.actions.edit.mode

import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.EditorActionHandler

/**
 * Left/Right: at the start (end) of a cell's source the caret steps over the next cell's marker line to the
 * end (start) of the neighbouring cell's source; elsewhere the original handler moves it.
 */
class JupyterHorizontalCaretMove(private val direction: HorizontalDirection, private val withSelection: Boolean) : JupyterCaretMoveHandler {
  override fun tryMove(jupyterEditor: Editor, caret: Caret, dataContext: DataContext?, originalHandler: EditorActionHandler?) {
    val document = jupyterEditor.document
    val cellLines = NotebookCellLines.get(jupyterEditor)
    // Lines outside any cell, such as marker lines, give null here.
    val cell = cellLines.getCellByLineNumber(caret.logicalPosition.line)
    val range = cell?.getContentRange(document)
    // "At the border" means the source start for LEFT and the source end for RIGHT.
    val atBorder = range != null && caret.offset == if (direction == HorizontalDirection.LEFT) range.startOffset else range.endOffset
    // Everywhere else, the host moves the caret by one character.
    if (cell == null || !atBorder) {
      originalHandler?.execute(jupyterEditor, caret, dataContext)
      return
    }
    // At the first cell's start or the last cell's end the caret stays.
    val neighbour = cellLines.intervals.getOrNull(if (direction == HorizontalDirection.LEFT) cell.ordinal - 1 else cell.ordinal + 1) ?: return
    // LEFT from cell 2 lands at the end of cell 1. RIGHT lands at the start of the next cell. The
    // marker line between them is never entered.
    val target = neighbour.getContentRange(document).let { if (direction == HorizontalDirection.LEFT) it.endOffset else it.startOffset }
    moveCaret(caret, target, withSelection)
  }
}
