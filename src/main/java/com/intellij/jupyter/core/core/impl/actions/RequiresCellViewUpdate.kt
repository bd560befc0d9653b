package com.intellij.jupyter.core.core.impl.actions

import com.intellij.notebooks.visualization.NotebookCellInlayManager
import com.intellij.notebooks.visualization.ui.EditorCell
import com.intellij.openapi.editor.impl.EditorImpl

/**
 * Actions that change cells and then ask the changed cells' views to refresh.
 */
interface RequiresCellViewUpdate {
  /** Re-sends the current execution status of each existing cell among [ordinals] (others are skipped). */
  fun updateAffectedCells(editor: EditorImpl, ordinals: List<Int>) {
    // Without an inlay manager nothing is refreshed.
    val manager = NotebookCellInlayManager.get(editor) ?: return
    // Ordinals with no cell are skipped by mapNotNull.
    ordinals.mapNotNull { manager.getCellOrNull(it) }.forEach { cell: EditorCell ->
      cell.executionStatus.set(cell.executionStatus.get())
    }
  }
}
