package com.intellij.jupyter.core.core.impl.actions

import com.intellij.jupyter.core.jupyter.helper.JupyterHelper
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.openapi.editor.Document

object NotebookCellLinesDocumentUtils {
  /**
   * Inserts [cells] (each in the text form: marker line, then source) before the cell [targetOrdinal], or
   * after the last cell when it is past the end, and returns the inserted intervals. With [moveCaret] the
   * caret of the document's Jupyter editor goes to the first inserted cell's source.
   */
  fun insertCells(document: Document, cellLines: NotebookCellLines, cells: List<String>, targetOrdinal: Int, moveCaret: Boolean = true): List<NotebookCellLines.Interval> {
    if (cells.isEmpty()) return emptyList()
    val before = cellLines.intervals
    // A negative ordinal inserts first; one past the end appends.
    val ordinal = targetOrdinal.coerceIn(0, before.size)
    val text = cells.joinToString("\n")
    when {
      // The trailing line break keeps the target cell's marker on its own line.
      ordinal < before.size -> document.insertString(document.getLineStartOffset(before[ordinal].lines.first), text + "\n")
      // An empty document gets no leading line break.
      document.textLength == 0 -> document.insertString(0, text)
      else -> document.insertString(document.textLength, "\n" + text)
    }
    val after = cellLines.intervals
    // The new cells sit from [ordinal] on; with 3 cells before and 2 inserted at 1, this is
    // subList(1, 3).
    val inserted = after.subList(ordinal, (ordinal + after.size - before.size).coerceIn(ordinal, after.size))
    if (moveCaret) {
      val editor = JupyterHelper.getJupyterEditorByDocument(document)
      inserted.firstOrNull()?.let { editor?.caretModel?.moveToOffset(it.getContentRange(document).startOffset) }
    }
    return inserted
  }
}
