// Stand-in for the notebook platform's cell lines of a document, so that the plug-in runs outside the IDE.
package com.intellij.notebooks.visualization

import com.intellij.notebooks.jupyter.core.jupyter.CellType
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.TextRange
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The cells of a notebook document in its text form: a line starting with `#%%` is a cell marker
 * (`#%% md` markdown, `#%% raw` raw, anything else code); lines before the first marker form a code cell
 * without marker. Intervals are recomputed on each document change, then [intervalListeners] are told.
 */
class NotebookCellLines private constructor(val document: Document) {
  enum class MarkersAtLines(val hasTopLine: Boolean, val hasBottomLine: Boolean) {
    NO(false, false), TOP(true, false), BOTTOM(false, true), TOP_AND_BOTTOM(true, true)
  }

  data class Interval(val ordinal: Int, val type: CellType, val lines: IntRange, val markers: MarkersAtLines) : Comparable<Interval> {
    val firstContentLine: Int get() = if (markers.hasTopLine) lines.first + 1 else lines.first
    val lastContentLine: Int get() = if (markers.hasBottomLine) lines.last - 1 else lines.last
    val contentLines: IntRange get() = firstContentLine..lastContentLine

    /** The marker line's text, or null for a cell without one. */
    fun getTopMarker(document: Document): String? =
      if (markers.hasTopLine) document.getText(TextRange(document.getLineStartOffset(lines.first), document.getLineEndOffset(lines.first))) else null

    /** The offsets of the cell's source (empty at the end of the marker line when the cell has none). */
    fun getContentRange(document: Document): TextRange {
      if (contentLines.isEmpty()) return TextRange(document.getLineEndOffset(lines.first), document.getLineEndOffset(lines.first))
      return TextRange(document.getLineStartOffset(firstContentLine), document.getLineEndOffset(lastContentLine))
    }

    fun getContentRange(editor: Editor): TextRange = getContentRange(editor.document)

    fun getContentText(document: Document): String = document.getText(getContentRange(document))

    override fun compareTo(other: Interval): Int = lines.first - other.lines.first
  }

  /** What changed: the intervals before and after a document change. */
  class NotebookCellLinesEvent(val documentEvent: DocumentEvent?, val oldIntervals: List<Interval>, val newIntervals: List<Interval>, val modificationStamp: Long)

  fun interface IntervalListener : java.util.EventListener {
    fun documentChanged(event: NotebookCellLinesEvent)
  }

  @Volatile
  var intervals: List<Interval> = parse(document)
    private set
  var modificationStamp: Long = 0
    private set
  val intervalListeners: MutableList<IntervalListener> = CopyOnWriteArrayList()

  init {
    document.addDocumentListener(object : DocumentListener {
      override fun documentChanged(event: DocumentEvent) {
        val old = intervals
        intervals = parse(document)
        modificationStamp++
        val e = NotebookCellLinesEvent(event, old, intervals, modificationStamp)
        intervalListeners.forEach { it.documentChanged(e) }
      }
    })
  }

  /** Intervals from the one holding [startLine] on. */
  fun intervalsIterator(startLine: Int = 0): ListIterator<Interval> {
    val index = intervals.indexOfFirst { startLine <= it.lines.last }.let { if (it < 0) intervals.size else it }
    return intervals.listIterator(index)
  }

  fun getCellByLineNumber(line: Int): Interval? = intervals.firstOrNull { line in it.lines }

  fun getCells(lines: IntRange): Sequence<Interval> = intervals.asSequence().filter { it.lines.first <= lines.last && lines.first <= it.lines.last }

  fun getCell(ordinal: Int): Interval = intervals[ordinal]

  companion object {
    private val KEY = Key.create<NotebookCellLines>("NotebookCellLines")

    fun markerType(line: CharSequence): CellType? {
      if (!line.startsWith("#%%")) return null
      return when (line.removePrefix("#%%").trim().toString()) {
        "md", "markdown" -> CellType.MARKDOWN
        "raw" -> CellType.RAW
        else -> CellType.CODE
      }
    }

    fun parse(document: Document): List<Interval> {
      val text = document.charsSequence
      if (text.isEmpty()) return emptyList()
      val result = mutableListOf<Interval>()
      var start = -1
      var type = CellType.CODE
      var marker = MarkersAtLines.NO
      for (line in 0 until document.lineCount) {
        val lineType = markerType(text.subSequence(document.getLineStartOffset(line), document.getLineEndOffset(line)))
        if (lineType != null || line == 0) {
          if (start >= 0) result.add(Interval(result.size, type, start until line, marker))
          start = line
          type = lineType ?: CellType.CODE
          marker = if (lineType != null) MarkersAtLines.TOP else MarkersAtLines.NO
        }
      }
      result.add(Interval(result.size, type, start until document.lineCount, marker))
      return result
    }

    /** Whether the document is a notebook's: it was installed for an editor, or its file is a notebook file. */
    fun hasSupport(document: Document): Boolean =
      document.getUserData(KEY) != null || FileDocumentManager.getInstance().getFile(document)?.name?.endsWith(".ipynb") == true

    fun hasSupport(editor: Editor): Boolean = hasSupport(editor.document)

    @Synchronized
    fun get(document: Document): NotebookCellLines =
      document.getUserData(KEY) ?: NotebookCellLines(document).also { document.putUserData(KEY, it) }

    fun get(editor: Editor): NotebookCellLines = get(editor.document)
  }
}
