// Stand-in for the notebook platform's cell selection of an editor, so that the plug-in runs outside the IDE.
package com.intellij.notebooks.visualization

import com.intellij.openapi.editor.Editor

/** The selection follows the carets: the selected cells are those that a caret or its selection touches. */
class NotebookCellSelectionModel(val editor: Editor) {
  private val cellLines: NotebookCellLines get() = NotebookCellLines.get(editor)

  private fun cellAt(line: Int): NotebookCellLines.Interval? =
    cellLines.getCellByLineNumber(line) ?: cellLines.intervals.lastOrNull()?.takeIf { line > it.lines.last }

  val primarySelectedCell: NotebookCellLines.Interval
    get() = cellAt(editor.caretModel.logicalPosition.line) ?: cellLines.intervals.first()

  val primarySelectedCellOrNull: NotebookCellLines.Interval? get() = cellLines.intervals.firstOrNull()?.let { primarySelectedCell }

  val selectedCells: List<NotebookCellLines.Interval>
    get() {
      val document = editor.document
      return editor.caretModel.allCarets.flatMap { caret ->
        val first = document.getLineNumber(caret.selectionStart)
        val last = document.getLineNumber(caret.selectionEnd)
        cellLines.getCells(first..last).toList()
      }.distinct().sortedBy { it.ordinal }
    }

  fun isSelectedCell(interval: NotebookCellLines.Interval): Boolean = selectedCells.any { it.ordinal == interval.ordinal }

  /** Puts the caret at the start of the cell's source, without a selection. */
  fun selectSingleCell(interval: NotebookCellLines.Interval) {
    val caret = editor.caretModel.primaryCaret
    caret.removeSelection()
    caret.moveToOffset(interval.getContentRange(editor.document).startOffset)
  }

  /** Selects the text from the first cell's start to the last cell's end. */
  fun selectCells(intervals: List<NotebookCellLines.Interval>) {
    if (intervals.isEmpty()) return
    val document = editor.document
    val start = document.getLineStartOffset(intervals.minOf { it.lines.first })
    val end = document.getLineEndOffset(intervals.maxOf { it.lines.last })
    val caret = editor.caretModel.primaryCaret
    caret.moveToOffset(start)
    caret.setSelection(start, end)
  }
}
