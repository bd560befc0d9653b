package com.intellij.jupyter.core.jupyter.editor.providers.execution

import com.intellij.notebooks.visualization.NotebookCellInlayManager
import com.intellij.notebooks.visualization.ui.EditorCell
import com.intellij.notebooks.visualization.ui.ProgressStatus

/**
 * When a cell's run ends, re-reads the cell's outputs and repaints it, so that what the run produced shows.
 */
object NotebookEditorCellExecutionDetector {
  fun install(manager: NotebookCellInlayManager) {
    manager.cells.forEach(::watch)
    manager.addCellsAddedListener(manager) { cells -> cells.forEach(::watch) }
  }

  private fun watch(cell: EditorCell) {
    // The starting state is read now, so a cell already running at install still gets its outputs
    // re-read when the run ends.
    var running = cell.executionStatus.get().status == ProgressStatus.RUNNING
    cell.executionStatus.afterChange(cell) { status ->
      val nowRunning = status.status == ProgressStatus.RUNNING
      // Only a change from RUNNING to something else triggers this; a repeated non-running status
      // does nothing.
      if (running && !nowRunning) {
        cell.updateOutputs()
        cell.updateIfInVisibleRect()
      }
      running = nowRunning
    }
  }
}
