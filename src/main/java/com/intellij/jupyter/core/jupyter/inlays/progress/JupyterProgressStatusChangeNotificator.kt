/*
 * Watches every cell of an editor's inlay manager, both those present at install and those added
 * later. It publishes to the application message bus only when a cell's progress status differs
 * from the one last seen for it. Install does nothing when the editor has no inlay manager.
 */
package com.intellij.jupyter.core.jupyter.inlays.progress

import com.intellij.notebooks.visualization.NotebookCellInlayManager
import com.intellij.notebooks.visualization.ui.EditorCell
import com.intellij.notebooks.visualization.ui.ProgressStatus
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.util.messages.Topic

/**
 * Publishes each change of a cell's execution progress in the editor to [TOPIC].
 */
object JupyterProgressStatusChangeNotificator {
  fun interface Listener {
    fun progressStatusChanged(editor: EditorImpl, cell: EditorCell, status: ProgressStatus?)
  }

  val TOPIC: Topic<Listener> = Topic.create("Jupyter cell progress status", Listener::class.java)

  fun install(editor: EditorImpl) {
    val manager = NotebookCellInlayManager.get(editor) ?: return
    val watch = { cells: List<EditorCell> ->
      cells.forEach { cell ->
        var last = cell.executionStatus.get().status
        cell.executionStatus.afterChange(cell) { status ->
          if (status.status != last) {
            // Each cell keeps its own last status in this closure, so a status change that keeps
            // the same progress, such as a new count, publishes nothing.
            last = status.status
            ApplicationManager.getApplication().messageBus.syncPublisher(TOPIC).progressStatusChanged(editor, cell, status.status)
          }
        }
      }
    }
    watch(manager.cells)
    manager.addCellsAddedListener(manager, watch)
  }
}
