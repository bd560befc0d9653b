package com.intellij.jupyter.core.core.impl.actions

import com.intellij.jupyter.core.fus.JupyterCellDragAndDropCollector
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.notebooks.visualization.ui.cellsDnD.CellDropEvent
import com.intellij.notebooks.visualization.ui.cellsDnD.CellDropTarget
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.TextRange

/**
 * Moves a dragged cell of a notebook editor to where it is dropped.
 */
class NotebookCellDropHandler private constructor(private val editor: Editor) {
  /** Moves the dragged cell before its target cell, or to the end when dropped below the last cell; the drop is recorded. */
  fun drop(event: CellDropEvent) {
    // Logged even when nothing moves (NoCell, or moveCell returning early).
    JupyterCellDragAndDropCollector.logCellDropped(event)
    when (val target = event.targetCell) {
      is CellDropTarget.TargetCell -> moveCell(event.sourceCell.ordinal, target.cell.ordinal)
      // No ordinal reaches Int.MAX_VALUE, so moveCell finds no target and appends the cell at the
      // end.
      CellDropTarget.BelowLastCell -> moveCell(event.sourceCell.ordinal, Int.MAX_VALUE)
      CellDropTarget.NoCell -> Unit
    }
  }

  /** Moves the cell [ordinal] so that it comes before the cell [targetOrdinal] (past the end: last), as one command. */
  fun moveCell(ordinal: Int, targetOrdinal: Int) {
    val document = editor.document
    val intervals = NotebookCellLines.get(document).intervals
    val cell = intervals.getOrNull(ordinal) ?: return
    // Moving a cell before itself or before its next cell leaves it where it is; a cell without a
    // top marker line is not moved.
    if (targetOrdinal == ordinal || targetOrdinal == ordinal + 1 || !cell.markers.hasTopLine) return
    WriteCommandAction.runWriteCommandAction(editor.project) {
      // These offsets are taken before the insertion; the shift below corrects them afterwards.
      val start = document.getLineStartOffset(cell.lines.first)
      val end = document.getLineEndOffset(cell.lines.last)
      val text = document.getText(TextRange(start, end))
      val target = intervals.getOrNull(targetOrdinal)
      if (target != null) {
        document.insertString(document.getLineStartOffset(target.lines.first), text + "\n")
      }
      else {
        document.insertString(document.textLength, "\n" + text)
      }
      // A copy inserted above the original pushes it down by the text plus its line break, e.g. 10
      // characters shift it by 11.
      val shift = if (target != null && target.ordinal < ordinal) text.length + 1 else 0
      // The cell's own text and the line break that joined it to a neighbour go.
      if (end + shift < document.textLength) document.deleteString(start + shift, end + shift + 1)
      else document.deleteString(start + shift - 1, end + shift)
    }
  }

  companion object {
    private val KEY = Key.create<NotebookCellDropHandler>("NotebookCellDropHandler")

    fun install(editor: EditorImpl) {
      editor.putUserData(KEY, NotebookCellDropHandler(editor))
    }

    fun get(editor: Editor): NotebookCellDropHandler? = editor.getUserData(KEY)
  }
}
