// Stand-in for the notebook platform's interval pointer factory, so that the plug-in runs outside the IDE.
package com.intellij.notebooks.visualization

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import java.util.concurrent.CopyOnWriteArrayList

/**
 * One pointer per cell of a document. After each change of the cell lines, unchanged cells before and
 * after the changed region keep their pointers; inside it, old and new cells are paired in order (an
 * edited, merged-into or split cell keeps its pointer); new cells get new pointers, removed cells' pointers
 * resolve to null. [Change]s are told to the listeners.
 */
class NotebookIntervalPointerFactory private constructor(val cellLines: NotebookCellLines) {
  private inner class Pointer(@Volatile var interval: NotebookCellLines.Interval?) : NotebookIntervalPointer {
    override fun get(): NotebookCellLines.Interval? = interval
    override fun toString(): String = "Pointer($interval)"
  }

  sealed class Change {
    class OnInserted(val pointer: NotebookIntervalPointer) : Change()
    class OnEdited(val pointer: NotebookIntervalPointer, val oldOrdinal: Int) : Change()
    class OnRemoved(val pointer: NotebookIntervalPointer, val oldOrdinal: Int) : Change()
  }

  fun interface ChangeListener {
    fun onUpdated(changes: List<Change>)
  }

  private var pointers: MutableList<Pointer> = cellLines.intervals.map { Pointer(it) }.toMutableList()
  private val listeners = CopyOnWriteArrayList<ChangeListener>()

  init {
    cellLines.intervalListeners.add(NotebookCellLines.IntervalListener { e ->
      val document = cellLines.document
      val changed = e.documentEvent?.let {
        val start = document.getLineNumber(it.offset)
        val end = minOf(document.textLength, it.offset + it.newLength)
        val endLine = document.getLineNumber(end)
        // Whole lines inserted or removed: the line at the end belongs to the unchanged part.
        val wholeLines = it.offset == document.getLineStartOffset(start) && end == document.getLineStartOffset(endLine) &&
                         (it.newLength > 0 || it.oldFragment.endsWith("\n"))
        start..(if (wholeLines) endLine - 1 else endLine)
      }
      update(e.oldIntervals, e.newIntervals, changed ?: 0..Int.MAX_VALUE)
    })
  }

  @Synchronized
  private fun update(old: List<NotebookCellLines.Interval>, new: List<NotebookCellLines.Interval>, changedLines: IntRange) {
    val lineShift = (new.lastOrNull()?.lines?.last ?: -1) - (old.lastOrNull()?.lines?.last ?: -1)
    var prefix = 0
    while (prefix < old.size && prefix < new.size && old[prefix] == new[prefix] && new[prefix].lines.last < changedLines.first) prefix++
    var suffix = 0
    while (suffix < old.size - prefix && suffix < new.size - prefix) {
      val o = old[old.size - 1 - suffix]
      val n = new[new.size - 1 - suffix]
      if (n.lines.first <= changedLines.last || o.type != n.type || o.markers != n.markers || o.lines.first + lineShift != n.lines.first || o.lines.last + lineShift != n.lines.last) break
      suffix++
    }
    val changes = mutableListOf<Change>()
    val result = MutableList<Pointer?>(new.size) { null }
    for (i in 0 until prefix) result[i] = pointers[i]
    for (k in 0 until suffix) result[new.size - 1 - k] = pointers[old.size - 1 - k]
    val oldMiddle = prefix until old.size - suffix
    val newMiddle = prefix until new.size - suffix
    for ((o, n) in oldMiddle.zip(newMiddle)) {
      result[n] = pointers[o]
      changes.add(Change.OnEdited(pointers[o], o))
    }
    for (o in oldMiddle.drop(newMiddle.count())) {
      pointers[o].interval = null
      changes.add(Change.OnRemoved(pointers[o], o))
    }
    val created = newMiddle.drop(oldMiddle.count())
    val finalPointers = result.mapIndexed { i, p -> p ?: Pointer(new[i]) }
    finalPointers.forEachIndexed { i, p -> p.interval = new[i] }
    created.forEach { changes.add(Change.OnInserted(finalPointers[it])) }
    pointers = finalPointers.toMutableList()
    if (changes.isNotEmpty()) listeners.forEach { it.onUpdated(changes) }
  }

  @Synchronized
  fun create(interval: NotebookCellLines.Interval): NotebookIntervalPointer =
    pointers.getOrNull(interval.ordinal) ?: error("No cell ${interval.ordinal} of ${pointers.size}")

  @Synchronized
  fun getForOrdinalIfExists(ordinal: Int): NotebookIntervalPointer? = pointers.getOrNull(ordinal)

  fun addListener(listener: ChangeListener, parentDisposable: Disposable) {
    listeners.add(listener)
    Disposer.register(parentDisposable) { listeners.remove(listener) }
  }

  companion object {
    private val KEY = Key.create<NotebookIntervalPointerFactory>("NotebookIntervalPointerFactory")

    @Synchronized
    fun get(document: Document): NotebookIntervalPointerFactory =
      document.getUserData(KEY) ?: NotebookIntervalPointerFactory(NotebookCellLines.get(document)).also { document.putUserData(KEY, it) }

    fun get(project: Project?, document: Document): NotebookIntervalPointerFactory = get(document)

    fun get(editor: Editor): NotebookIntervalPointerFactory = get(editor.document)

    fun getOrNull(editor: Editor): NotebookIntervalPointerFactory? = if (NotebookCellLines.hasSupport(editor)) get(editor) else null
  }
}
