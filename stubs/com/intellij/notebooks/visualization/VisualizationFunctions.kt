// Stand-in for the notebook platform's editor helpers (cell selection, cells of lines, markers), so that the plug-in runs outside the IDE.
package com.intellij.notebooks.visualization

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.util.Key

private val SELECTION_MODEL_KEY = Key.create<NotebookCellSelectionModel>("NotebookCellSelectionModel")

val Editor.hasCellSelectionModelSupport: Boolean get() = NotebookCellLines.hasSupport(this)

/** The editor's cell selection model, made on first use; null for an editor without cells. */
val Editor.cellSelectionModel: NotebookCellSelectionModel?
  @JvmName("cellSelectionModelProperty")
  get() {
    if (!hasCellSelectionModelSupport) return null
    synchronized(this) {
      return getUserData(SELECTION_MODEL_KEY) ?: NotebookCellSelectionModel(this).also { putUserData(SELECTION_MODEL_KEY, it) }
    }
  }

fun Editor.getCellSelectionModel(): NotebookCellSelectionModel? = cellSelectionModel

/** Cells that touch [lines]. */
fun Editor.getCells(lines: IntRange): List<NotebookCellLines.Interval> = NotebookCellLines.get(this).getCells(lines).toList()

fun Editor.getCell(line: Int): NotebookCellLines.Interval = NotebookCellLines.get(this).getCellByLineNumber(line) ?: error("No cell at line $line")

fun safeGetCellByOrdinal(editor: Editor, ordinal: Int): NotebookCellLines.Interval? = NotebookCellLines.get(editor).intervals.getOrNull(ordinal)

/** Whether the editor's notebook has no text at all. */
fun Editor.isEmpty(): Boolean = document.textLength == 0

fun addEditorDocumentListener(editor: Editor, listener: DocumentListener) {
  editor.document.addDocumentListener(listener)
}

/** The marker lines of the intervals: offset and length of each cell's first line (with its line break) when it is a marker. */
fun Document.makeMarkersFromIntervals(intervals: List<NotebookCellLines.Interval>): List<NotebookCellLinesLexer.Marker> =
  intervals.filter { it.markers.hasTopLine }.map {
    val start = getLineStartOffset(it.lines.first)
    val end = if (it.lines.first + 1 < lineCount) getLineStartOffset(it.lines.first + 1) else getLineEndOffset(it.lines.first)
    NotebookCellLinesLexer.Marker(it.ordinal, it.type, start, end - start)
  }
