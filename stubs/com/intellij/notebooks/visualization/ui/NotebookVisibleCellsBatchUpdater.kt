// Stand-in for the notebook platform's updater of the cells on screen, so that the plug-in runs outside the IDE.
package com.intellij.notebooks.visualization.ui

import com.intellij.notebooks.visualization.NotebookCellInlayManager
import com.intellij.openapi.editor.impl.EditorImpl
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent

/** When the editor's view is resized or shown, the cells on screen update in one view batch. */
object NotebookVisibleCellsBatchUpdater {
  fun install(editor: EditorImpl) {
    editor.contentComponent.addComponentListener(object : ComponentAdapter() {
      override fun componentResized(e: ComponentEvent) = updateVisibleCells(editor)
      override fun componentShown(e: ComponentEvent) = updateVisibleCells(editor)
    })
  }

  fun updateVisibleCells(editor: EditorImpl) {
    val cells = NotebookCellInlayManager.get(editor)?.cells ?: return
    getNotebookViewUpdater(editor).update { cells.forEach { it.updateIfInVisibleRect() } }
  }
}
