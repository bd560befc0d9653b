package com.intellij.jupyter.core.core.impl.file.singleFile

import com.intellij.jupyter.core.jupyter.nbformat.JupyterCell
import com.intellij.jupyter.core.jupyter.nbformat.JupyterNotebook
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.notebooks.visualization.NotebookIntervalPointerFactory
import com.intellij.notebooks.visualization.NotebookIntervalPointerFactory.Change
import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Document
import org.jetbrains.plugins.notebooks.psi.jupyter.nbformat.JupyterCellType

/**
 * Makes a notebook model follow the cells of its document: cells inserted in the text are inserted
 * into the model, removed ones removed, edited ones get the new source and type; every surviving
 * cell keeps its outputs, metadata and execution count.
 */
internal class JupyterNotebookDocumentSync private constructor(
  private val document: Document,
  private val notebook: () -> JupyterNotebook?,
) : NotebookIntervalPointerFactory.ChangeListener {
  override fun onUpdated(changes: List<Change>) {
    val notebook = notebook() ?: return
    // The cells as they were before these changes.
    val old = notebook.computeCells()
    // One slot for each interval after the changes.
    val slots = arrayOfNulls<JupyterCell>(NotebookCellLines.get(document).intervals.size)
    // Old ordinals whose cells are removed or placed explicitly; these are skipped when filling
    // the remaining slots.
    val taken = mutableSetOf<Int>()
    for (change in changes) {
      when (change) {
        is Change.OnRemoved -> taken += change.oldOrdinal
        is Change.OnEdited -> {
          taken += change.oldOrdinal
          // An edited cell moves to its new ordinal and keeps its outputs.
          change.pointer.get()?.let { slots[it.ordinal] = old.getOrNull(change.oldOrdinal) }
        }
        is Change.OnInserted -> change.pointer.get()?.let { slots[it.ordinal] = JupyterCell() }
      }
    }
    // The cells no change names stay in their order around the changed ones.
    val unchanged = old.filterIndexed { index, _ -> index !in taken }.iterator()
    // Example: old [A, B, C] with B removed gives two slots, taken = {1}, and the result [A, C];
    // any slot still left gets a new cell.
    notebook.setCells(slots.map { it ?: if (unchanged.hasNext()) unchanged.next() else JupyterCell() })
    // Types and sources are refreshed after the cells are placed.
    updateFromDocument(notebook)
  }

  /** Sets each cell's type and source from its interval, adding or dropping cells at the end to match. */
  private fun updateFromDocument(notebook: JupyterNotebook) {
    val intervals = NotebookCellLines.get(document).intervals
    val cells = notebook.computeCells()
    // Cells are padded or trimmed at the end to match the intervals.
    if (cells.size != intervals.size) notebook.setCells(List(intervals.size) { cells.getOrNull(it) ?: JupyterCell() })
    notebook.computeCells().zip(intervals).forEach { (cell, interval) ->
      cell.cellType = interval.getTopMarker(document)?.let { JupyterNotebook.cellTypeOfMarker(it) } ?: JupyterCellType.CODE
      cell.source = interval.getContentText(document)
    }
  }

  companion object {
    /**
     * Brings the model returned by [notebook] in line with [document] and keeps it so until
     * [disposable] is disposed.
     */
    fun install(document: Document, disposable: Disposable, notebook: () -> JupyterNotebook?) {
      val sync = JupyterNotebookDocumentSync(document, notebook)
      // Aligned once before listening, since the model may differ from the document already.
      notebook()?.let { sync.updateFromDocument(it) }
      NotebookIntervalPointerFactory.get(document).addListener(sync, disposable)
    }
  }
}
