package com.intellij.jupyter.core.editor.markdown

import com.intellij.notebooks.jupyter.core.jupyter.CellType
import com.intellij.notebooks.ui.ObservableValue
import com.intellij.notebooks.visualization.NotebookCellInlayManager
import com.intellij.notebooks.visualization.ui.EditorCell
import com.intellij.notebooks.visualization.ui.EditorCellExtension
import com.intellij.openapi.editor.FoldRegion
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener

/**
 * Markdown state of an editor cell: whether it shows rendered or as source, its heading (the first `#` line
 * of a markdown cell) and the folding of the section the heading opens.
 */
class MarkdownEditorCell(val cell: EditorCell) : EditorCellExtension {
  /**
   * Level is the number of '#' characters, from 1 to 6.
   */
  data class Heading(val level: Int)

  val heading: ObservableValue<Heading?> = ObservableValue(null)
  /**
   * True exactly while a fold region for the section exists.
   */
  val sectionFolded: ObservableValue<Boolean> = ObservableValue(false)
  /** True while a markdown cell shows rendered; false while its source is edited. */
  val rendered: ObservableValue<Boolean> = ObservableValue(true)
  /**
   * Region that hides the cells after the heading. Null while unfolded.
   */
  private var foldRegion: FoldRegion? = null

  /** The section this cell's heading opens; null without a heading. */
  val section: NotebookStructureElement.NotebookSection?
    get() = if (heading.get() != null) NotebookStructureElement.NotebookSection(this) else null

  /**
   * The heading is computed at creation and again on each document change. The listener is removed
   * with the cell.
   */
  init {
    updateHeading()
    cell.editor.document.addDocumentListener(object : DocumentListener {
      override fun documentChanged(event: DocumentEvent) {
        // Any edit in the document re-scans this cell, not only edits inside it.
        updateHeading()
        // An edit that invalidates the region resets the state to unfolded, so sectionFolded does
        // not stay true.
        if (foldRegion?.isValid == false) setFolded(null)
      }
    }, cell)
  }

  private fun updateHeading() {
    // A cell without an interval keeps its previous heading.
    val interval = cell.intervalOrNull ?: return
    // Non-markdown cells have no heading. The first matching line anywhere in the source counts,
    // not only the first line.
    val found = if (interval.type != CellType.MARKDOWN) null
    else interval.getContentText(cell.editor.document).lineSequence().firstNotNullOfOrNull { HEADING.matchEntire(it.trimEnd()) }
    // "## Data ##" gives level 2.
    val value = found?.let { Heading(it.groupValues[1].length) }
    // Set only when the value differs.
    if (value != heading.get()) heading.set(value)
  }

  /** The editor cells of the section: this cell and those after it up to the next heading of the same or a higher level. */
  internal fun sectionCells(): List<EditorCell> {
    val level = heading.get()?.level ?: return emptyList()
    val cells = NotebookCellInlayManager.get(cell.editor)?.cells ?: return emptyList()
    // A cell that is not in the manager's list has no section.
    val start = cells.indexOf(cell).takeIf { it >= 0 } ?: return emptyList()
    // An H2 at index 3, an H3 at 5 and an H2 at 7 give cells 3 to 6. A lower-level heading does
    // not end the section.
    val end = (start + 1 until cells.size).firstOrNull { i ->
      val other = cells[i].getExtension(MarkdownEditorCell::class)?.heading?.get()
      other != null && other.level <= level
    } ?: cells.size
    return cells.subList(start, end)
  }

  /** Folds the cells after the heading into one region; unfolds when [cells] is null. */
  internal fun setFolded(cells: List<EditorCell>?) {
    val editor = cell.editor
    val folding = editor.foldingModel
    folding.runBatchFoldingOperation {
      // The old region is removed first, so a cell never holds more than one.
      foldRegion?.takeIf { it.isValid }?.let { folding.removeFoldRegion(it) }
      foldRegion = null
      // A section with only the heading cell has nothing to fold.
      if (cells != null && cells.size > 1) {
        val document = editor.document
        // Starts at the end of the heading cell, so the heading stays visible while the following
        // cells fold.
        val start = document.getLineEndOffset(cell.interval.lines.last)
        val end = document.getLineEndOffset(cells.last().interval.lines.last)
        // addFoldRegion returns null when the region cannot be added, and the section then stays
        // unfolded.
        foldRegion = folding.addFoldRegion(start, end, "...")?.also { it.isExpanded = false }
      }
    }
    // Derived from the region itself, so a failed add reports unfolded.
    sectionFolded.set(foldRegion != null)
  }

  override fun onCellDisposed() {
    // The region is removed with the cell, so it does not outlive the cell in the folding model.
    foldRegion?.takeIf { it.isValid }?.let { region -> cell.editor.foldingModel.runBatchFoldingOperation { cell.editor.foldingModel.removeFoldRegion(region) } }
  }

  companion object {
    /**
     * Allows up to 3 leading spaces, 1 to 6 '#', at least one space, and drops closing '#'. "
     * ### Title ###" matches with level 3; "#Title" and "####### x" do not.
     */
    private val HEADING = Regex("^\\s{0,3}(#{1,6})\\s+(.*?)\\s*#*$")
  }
}
