// Stand-in for the notebook platform's detector of the selected cells of a notebook editor, so that the plug-in runs outside the IDE.
package com.intellij.notebooks.visualization.ui.providers.selection

import com.intellij.notebooks.visualization.NotebookCellInlayManager
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.notebooks.visualization.cellSelectionModel
import com.intellij.notebooks.visualization.ui.JupyterCellSelectionNotifier
import com.intellij.openapi.editor.event.CaretEvent
import com.intellij.openapi.editor.event.CaretListener

/**
 * After each caret move and each change of the cells, marks the editor cells that the cell selection holds
 * as selected, and tells [JupyterCellSelectionNotifier] on the project's bus when the primary selected cell changes.
 */
object NotebookEditorCellSelectionDetector {
  fun install(manager: NotebookCellInlayManager) {
    val editor = manager.editor
    var lastPrimary: NotebookCellLines.Interval? = null
    val update = {
      val model = editor.cellSelectionModel
      val selected = model?.selectedCells?.map { it.ordinal }?.toSet() ?: emptySet()
      manager.cells.forEach { cell -> cell.intervalOrNull?.let { cell.isSelected.set(it.ordinal in selected) } }
      val primary = model?.primarySelectedCellOrNull
      if (primary != null && primary.ordinal != lastPrimary?.ordinal) {
        lastPrimary = primary
        editor.project?.messageBus?.syncPublisher(JupyterCellSelectionNotifier.TOPIC)?.cellSelected(primary, editor)
      }
    }
    editor.caretModel.addCaretListener(object : CaretListener {
      override fun caretPositionChanged(event: CaretEvent) = update()
    }, manager)
    manager.addCellsAddedListener(manager) { update() }
  }
}
