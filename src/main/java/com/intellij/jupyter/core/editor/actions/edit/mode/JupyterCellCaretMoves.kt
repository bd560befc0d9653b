package com.intellij.jupyter.core.editor.actions.edit.mode

import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor

/** Content range of the cell that holds the caret's line. */
internal fun cellContentRange(editor: Editor, caret: Caret) =
  NotebookCellLines.get(editor).getCellByLineNumber(caret.logicalPosition.line)?.getContentRange(editor.document)

/** Moves [caret] to [offset], extending its selection from where it was anchored when [withSelection]. */
internal fun moveCaret(caret: Caret, offset: Int, withSelection: Boolean) {
  // The anchor is read before the move changes caret.offset. With no selection, a caret at 5 moved
  // to 20 selects 5..20.
  val anchor = if (caret.hasSelection()) caret.leadSelectionOffset else caret.offset
  caret.moveToOffset(offset)
  // Without selection, any earlier selection is dropped.
  if (withSelection) caret.setSelection(anchor, offset) else caret.removeSelection()
}

/**
 * Outside a cell, or already at the border, the passed handler runs instead of a move.
 */
private fun toCellBorder(start: Boolean, withSelection: Boolean) = JupyterCaretMoveHandler { editor, caret, dataContext, originalHandler ->
  val range = cellContentRange(editor, caret)
  // start picks the first offset of the source, otherwise the end offset.
  val target = range?.let { if (start) it.startOffset else it.endOffset }
  if (target == null || target == caret.offset) originalHandler?.execute(editor, caret, dataContext)
  else moveCaret(caret, target, withSelection)
}

/** To the start of the caret's cell; when already there, the fallback runs. */
val toCellStart: JupyterCaretMoveHandler = toCellBorder(start = true, withSelection = false)
/**
 * Like toCellStart, but for the end of the cell's source.
 */
val toCellEnd: JupyterCaretMoveHandler = toCellBorder(start = false, withSelection = false)
/**
 * The WithSelection variants extend the selection from its anchor instead of dropping it.
 */
val toCellStartWithSelection: JupyterCaretMoveHandler = toCellBorder(start = true, withSelection = true)
val toCellEndWithSelection: JupyterCaretMoveHandler = toCellBorder(start = false, withSelection = true)

/** Leaves the caret where it is: the move stops at the cell border. */
val DontMoveJupyterCarets: JupyterCaretMoveHandler = JupyterCaretMoveHandler { _, _, _, _ -> }

/** Puts the caret at the start of the first cell's source. */
val focusFirstCell: JupyterCaretMoveHandler = JupyterCaretMoveHandler { editor, caret, _, _ ->
  NotebookCellLines.get(editor).intervals.firstOrNull()?.let { moveCaret(caret, it.getContentRange(editor.document).startOffset, false) }
}

/** Puts the caret at the end of the last cell's source. */
val focusLastCell: JupyterCaretMoveHandler = JupyterCaretMoveHandler { editor, caret, _, _ ->
  NotebookCellLines.get(editor).intervals.lastOrNull()?.let { moveCaret(caret, it.getContentRange(editor.document).endOffset, false) }
}
