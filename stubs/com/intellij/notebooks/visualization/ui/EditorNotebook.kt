// Stand-in for the notebook platform's view of an editor's cells as one notebook, so that the plug-in runs outside the IDE.
package com.intellij.notebooks.visualization.ui

import com.intellij.notebooks.visualization.NotebookCellInlayManager
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CopyOnWriteArrayList

/** The editor cells of [manager]; listeners hear of each batch of created and removed cells. */
class EditorNotebook(private val manager: NotebookCellInlayManager) : Disposable {
  private val listeners = CopyOnWriteArrayList<EditorCellEventListener>()

  val cells: List<EditorCell> get() = manager.cells

  fun addCellEventsListener(parentDisposable: Disposable, listener: EditorCellEventListener) {
    listeners.add(listener)
    Disposer.register(parentDisposable) { listeners.remove(listener) }
  }

  fun fire(events: List<EditorCellEventListener.EditorCellEvent>) = listeners.forEach { it.onEditorCellEvents(events) }

  override fun dispose() = listeners.clear()
}
