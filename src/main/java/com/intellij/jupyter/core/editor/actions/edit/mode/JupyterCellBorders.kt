package com.intellij.jupyter.core.editor.actions.edit.mode

import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor

/**
 * Start of the cell's source for UP, end for DOWN. Null when the caret's line is in no cell.
 */
private fun borderOffset(editor: Editor, caret: Caret, direction: VerticalDirection): Int? =
  cellContentRange(editor, caret)?.let { if (direction == VerticalDirection.UP) it.startOffset else it.endOffset }

/** Whether the caret is on the first (UP) or last (DOWN) visual line of its cell's source. */
fun isAtVisibleCellBorderLine(editor: Editor, caret: Caret, direction: VerticalDirection): Boolean {
  val border = borderOffset(editor, caret, direction) ?: return false
  // Compares visual lines, so soft wraps and folds count as they are shown.
  return editor.offsetToVisualPosition(border).line == caret.visualPosition.line
}

/** Whether the caret is at the very start (UP) or end (DOWN) of its cell's source. */
fun isAtVisibleCellBorder(editor: Editor, caret: Caret, direction: VerticalDirection): Boolean =
  borderOffset(editor, caret, direction) == caret.offset

/** Moves the caret to the start (UP) or end (DOWN) of its cell's source. */
fun moveCaretToVisualCellBorder(editor: Editor, caret: Caret, direction: VerticalDirection, withSelection: Boolean) {
  val border = borderOffset(editor, caret, direction) ?: return
  moveCaret(caret, border, withSelection)
}
