package com.intellij.jupyter.core.core.impl.actions

import com.intellij.jupyter.core.core.api.actions.NotebookCellLinesEditHelper
import com.intellij.jupyter.core.core.api.actions.NotebookEditorRunActionsHandler
import com.intellij.jupyter.core.jupyter.actions.ActionDestination
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.notebooks.visualization.NotebookCellSelectionModel
import com.intellij.notebooks.visualization.NotebookIntervalPointerFactory
import com.intellij.notebooks.visualization.cellSelectionModel
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor

object NotebookCellLinesActionUtil {
  /** Calls [action] with the registered run handler, if any. */
  fun withRunActionsHandler(dataContext: DataContext, action: (NotebookEditorRunActionsHandler, DataContext) -> Unit) {
    // When no handler is registered, [action] is not called.
    NotebookEditorRunActionsHandler.EP_NAME.extensionList.firstOrNull()?.let { action(it, dataContext) }
  }

  /** Merges the primary selected cell with its neighbour in [direction]; nothing at the notebook's ends. */
  fun mergePrimaryCell(editor: Editor, cellLines: NotebookCellLines, cellSelection: NotebookCellSelectionModel, direction: ActionDestination) {
    val primary = cellSelection.primarySelectedCell
    // An ordinal of -1, or one past the last cell, gives null, so nothing is merged.
    val neighbour = cellLines.intervals.getOrNull(primary.ordinal + if (direction == ActionDestination.UP) -1 else 1) ?: return
    // The earlier cell becomes the top one in either direction, so its marker is kept.
    val (top, bottom) = if (neighbour.ordinal < primary.ordinal) neighbour to primary else primary to neighbour
    mergeCells(editor, top, listOf(top, bottom), NotebookIntervalPointerFactory.getOrNull(editor))
  }

  /**
   * Replaces the consecutive [cells] by one cell: the marker of [topCell] followed by the sources of the cells
   * joined by line breaks; the merged cell is then selected.
   */
  fun mergeCells(editor: Editor, topCell: NotebookCellLines.Interval, cells: List<NotebookCellLines.Interval>, pointerFactory: NotebookIntervalPointerFactory?) {
    val sorted = cells.sortedBy { it.ordinal }
    // Fewer than two cells leave nothing to merge.
    if (sorted.size < 2) return
    val document = editor.document
    // Created before the replacement so the pointer can follow the top cell through the edit.
    val pointer = pointerFactory?.create(topCell)
    // Empty sources are dropped, so no blank lines are left: "a", "", "b" become "a\nb".
    val source = sorted.map { it.getContentText(document) }.filter { it.isNotEmpty() }.joinToString("\n")
    val text = topCell.getTopMarker(document)?.let { "$it\n$source" } ?: source
    // The cells must be consecutive, since everything from the first cell's first line to the last
    // cell's last line is replaced.
    document.replaceString(document.getLineStartOffset(sorted.first().lines.first), document.getLineEndOffset(sorted.last().lines.last), text)
    // Without a pointer, or when it has lost its cell, the cell is found again at the line where
    // the top cell started.
    val merged = pointer?.get() ?: NotebookCellLines.get(document).getCellByLineNumber(document.getLineNumber(document.getLineStartOffset(topCell.lines.first)))
    merged?.let { editor.cellSelectionModel?.selectSingleCell(it) }
  }

  /**
   * Splits [interval] at [offset]: the text from the offset on becomes a new cell of the same type below.
   * Returns false when the offset is not inside the cell's source.
   */
  fun trySplitCellAtOffset(editor: Editor, interval: NotebookCellLines.Interval, offset: Int, cellLines: NotebookCellLines, editHelper: NotebookCellLinesEditHelper?): Boolean {
    val document = editor.document
    val content = interval.getContentRange(document)
    if (offset < content.startOffset || offset > content.endOffset) return false
    // The edit helper's marker for the cell's type wins, then the cell's own marker, then "#%%".
    val marker = editHelper?.makeCell("", interval.type)?.substringBefore('\n') ?: interval.getTopMarker(document) ?: "#%%"
    val lineStart = document.getLineStartOffset(document.getLineNumber(offset))
    // At the start of a line after the first, the marker takes a line of its own; elsewhere a line
    // break ends the current line first: "ab|cd" becomes "ab\n#%%\ncd".
    val inserted = if (offset == lineStart && offset > content.startOffset) "$marker\n" else "\n$marker\n"
    document.insertString(offset, inserted)
    editor.caretModel.moveToOffset(offset + inserted.length)
    // True when a cell now follows the split one.
    return cellLines.intervals.size > interval.ordinal + 1
  }
}
