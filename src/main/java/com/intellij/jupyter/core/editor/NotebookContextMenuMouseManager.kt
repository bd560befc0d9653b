package com.intellij.jupyter.core.editor

import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.notebooks.visualization.cellSelectionModel
import com.intellij.openapi.editor.impl.EditorImpl

/**
 * A right click outside the selected cells selects the clicked cell first, so that the context menu acts on it.
 */
fun installNotebookContextMenuMouseManager(editor: EditorImpl) {
  editor.installPopupHandler { event ->
    val line = editor.xyToLogicalPosition(event.mouseEvent.point).line
    val cell = NotebookCellLines.get(editor).getCellByLineNumber(line)
    val selection = editor.cellSelectionModel
    // A cell that is already part of the selection keeps the whole selection, so the menu acts on
    // all selected cells.
    if (cell != null && selection != null && !selection.isSelectedCell(cell)) selection.selectSingleCell(cell)
    // False leaves the event unhandled, so the editor's context menu still opens.
    false
  }
}
