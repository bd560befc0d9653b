// Stand-in for the notebook platform's manager of an editor's cells, so that the plug-in runs outside the IDE.
package com.intellij.notebooks.visualization

import com.intellij.notebooks.visualization.ui.EditorCell
import com.intellij.notebooks.visualization.ui.EditorCellEventListener
import com.intellij.notebooks.visualization.ui.EditorNotebook
import com.intellij.notebooks.visualization.ui.getNotebookViewUpdater
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The [EditorCell]s of an editor, one per cell interval, in order. After [initialize] it follows the
 * document: a cell keeps its editor cell while its pointer lives, new cells get new editor cells (shown to
 * the post-processors), removed cells' editor cells are disposed.
 */
class NotebookCellInlayManager private constructor(val editor: EditorImpl, private val postprocessors: List<EditorNotebookPostprocessor>) : Disposable {
  private val pointers = NotebookIntervalPointerFactory.get(editor)
  private val _cells = CopyOnWriteArrayList<EditorCell>()
  private val listeners = CopyOnWriteArrayList<(List<EditorCell>) -> Unit>()
  var isInitialized: Boolean = false
    private set

  val cells: List<EditorCell> get() = _cells

  /** The editor's cells with their created/removed events. */
  val notebook: EditorNotebook = EditorNotebook(this).also { Disposer.register(this, it) }

  fun initialize() {
    if (isInitialized) return
    isInitialized = true
    update(initial = true)
    pointers.addListener({ update() }, this)
  }

  private fun update(initial: Boolean = false) {
    val intervals = NotebookCellLines.get(editor).intervals
    val old = _cells.associateBy { it.intervalPointer }
    val next = intervals.map { interval ->
      val pointer = pointers.create(interval)
      old[pointer] ?: EditorCell(editor, pointer).also { Disposer.register(this, it) }
    }
    val added = next.filter { it.intervalPointer !in old }
    val kept = next.toSet()
    val removed = _cells.filter { it !in kept }
    _cells.clear()
    _cells.addAll(next)
    // Outputs are read from the notebook model, which follows the document after this change is done.
    if (initial) added.forEach { it.updateOutputs() }
    else if (added.isNotEmpty()) ApplicationManager.getApplication().invokeLater { if (!editor.isDisposed) added.forEach { it.updateOutputs() } }
    if (added.isNotEmpty()) postprocessors.forEach { it.postprocessCells(added) }
    listeners.forEach { it(added) }
    val events = removed.map { EditorCellEventListener.CellRemoved(it) } + added.map { EditorCellEventListener.CellCreated(it) }
    if (events.isNotEmpty()) notebook.fire(events)
    removed.forEach { Disposer.dispose(it) }
  }

  /** Re-reads the outputs of every cell, in one view update batch. */
  fun updateAllOutputs() {
    getNotebookViewUpdater(editor).update { _cells.forEach { it.updateOutputs() } }
  }

  /** Re-reads every cell's outputs, making their components anew, and repaints the visible ones. */
  fun refresh() {
    getNotebookViewUpdater(editor).update {
      _cells.forEach {
        it.updateOutputs(recreate = true)
        it.updateIfInVisibleRect()
      }
    }
  }

  /** Told of the editor cells added by each update. */
  fun addCellsAddedListener(parentDisposable: Disposable, listener: (List<EditorCell>) -> Unit) {
    listeners.add(listener)
    Disposer.register(parentDisposable) { listeners.remove(listener) }
  }

  fun getCell(ordinal: Int): EditorCell = _cells[ordinal]

  fun getCell(interval: NotebookCellLines.Interval): EditorCell = getCell(interval.ordinal)

  fun getCellOrNull(ordinal: Int): EditorCell? = _cells.getOrNull(ordinal)

  fun getCellOrNull(interval: NotebookCellLines.Interval): EditorCell? = getCellOrNull(interval.ordinal)

  fun getCell(pointer: NotebookIntervalPointer): EditorCell? = _cells.firstOrNull { it.intervalPointer == pointer }

  override fun dispose() {
    editor.putUserData(KEY, null)
  }

  companion object {
    private val KEY = Key.create<NotebookCellInlayManager>("NotebookCellInlayManager")

    operator fun get(editor: Editor): NotebookCellInlayManager? = editor.getUserData(KEY)

    fun install(editor: EditorImpl, postprocessors: List<EditorNotebookPostprocessor> = emptyList()): NotebookCellInlayManager =
      NotebookCellInlayManager(editor, postprocessors).also {
        editor.putUserData(KEY, it)
        Disposer.register(editor.disposable, it)
      }
  }
}
