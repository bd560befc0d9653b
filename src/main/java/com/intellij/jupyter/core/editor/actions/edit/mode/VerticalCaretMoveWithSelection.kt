package com.intellij.jupyter.core.editor.actions.edit.mode

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.EditorActionHandler

/**
 * Shift+Up/Down: on the border line of a cell the selection first grows to the cell's border; from the border
 * on the original handler extends it into the next cell.
 */
class VerticalCaretMoveWithSelection(private val direction: VerticalDirection) : JupyterCaretMoveHandler {
  override fun tryMove(jupyterEditor: Editor, caret: Caret, dataContext: DataContext?, originalHandler: EditorActionHandler?) {
    // On the border line but short of the border, the selection first grows to the border. The
    // next press reaches the original handler and crosses into the neighbouring cell.
    if (isAtVisibleCellBorderLine(jupyterEditor, caret, direction) && !isAtVisibleCellBorder(jupyterEditor, caret, direction)) {
      moveCaretToVisualCellBorder(jupyterEditor, caret, direction, true)
    }
    else {
      originalHandler?.execute(jupyterEditor, caret, dataContext)
    }
  }
}
