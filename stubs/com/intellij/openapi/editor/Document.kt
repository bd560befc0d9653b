// Stand-in for the host IDE's document model (text, line index, listeners), so that the plug-in runs outside the IDE.
package com.intellij.openapi.editor

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import java.util.concurrent.CopyOnWriteArrayList

open class Document(initialText: CharSequence) : UserDataHolderBase(), com.intellij.openapi.editor.ex.DocumentEx {
  private val text = StringBuilder(initialText)
  private val rangeMarkers = CopyOnWriteArrayList<RangeMarker>()
  override val guardedBlocks: MutableList<RangeMarker> = CopyOnWriteArrayList()
  private var lineStarts = computeLineStarts()
  private val listeners = CopyOnWriteArrayList<DocumentListener>()
  var modificationStamp: Long = 0
    private set
  /**
   * This is fixed to true here, whereas the IDE's document can be made read-only and then rejects
   * edits.
   */
  val isWritable: Boolean = true

  val charsSequence: CharSequence get() = text.toString()
  val textLength: Int get() = text.length
  val lineCount: Int get() = lineStarts.size

  fun getText(): String = text.toString()
  fun getText(range: com.intellij.openapi.util.TextRange): String = text.substring(range.startOffset, range.endOffset)

  private fun computeLineStarts(): IntArray {
    val starts = mutableListOf(0)
    // Only newline characters end a line, and a carriage return stays an ordinary character,
    // whereas the IDE's document rejects carriage returns in its text.
    text.forEachIndexed { i, c -> if (c == '\n') starts.add(i + 1) }
    return starts.toIntArray()
  }

  fun getLineNumber(offset: Int): Int {
    require(offset in 0..text.length) { "Wrong offset: $offset, length: ${text.length}" }
    val i = lineStarts.binarySearch(offset)
    return if (i >= 0) i else -i - 2
  }

  fun getLineStartOffset(line: Int): Int = if (line == lineCount && text.isEmpty()) 0 else lineStarts[line]

  fun getLineEndOffset(line: Int): Int = if (line + 1 < lineCount) lineStarts[line + 1] - 1 else text.length

  fun addDocumentListener(listener: DocumentListener) {
    listeners.add(listener)
  }

  fun addDocumentListener(listener: DocumentListener, parentDisposable: Disposable) {
    listeners.add(listener)
    Disposer.register(parentDisposable) { listeners.remove(listener) }
  }

  private val priorityListeners = CopyOnWriteArrayList<DocumentListener>()

  /** Editors keep their carets and folds in step before other listeners hear of a change. */
  fun addPriorityDocumentListener(listener: DocumentListener, parentDisposable: Disposable) {
    priorityListeners.add(listener)
    Disposer.register(parentDisposable) { priorityListeners.remove(listener) }
  }

  fun insertString(offset: Int, s: CharSequence) = replaceString(offset, offset, s)

  fun deleteString(startOffset: Int, endOffset: Int) = replaceString(startOffset, endOffset, "")

  fun setText(newText: CharSequence) = replaceString(0, text.length, newText)

  open fun replaceString(startOffset: Int, endOffset: Int, s: CharSequence) {
    ApplicationManager.getApplication().assertWriteAccessAllowed()
    val event = DocumentEvent(this, startOffset, text.substring(startOffset, endOffset), s.toString())
    listeners.forEach { it.beforeDocumentChange(event) }
    text.replace(startOffset, endOffset, s.toString())
    lineStarts = computeLineStarts()
    modificationStamp++
    rangeMarkers.forEach { it.documentChanged(event) }
    priorityListeners.forEach { it.documentChanged(event) }
    listeners.forEach { it.documentChanged(event) }
    allDocumentsListeners.forEach { it.documentChanged(event) }
  }

  /** A range that follows later edits of this document until it is disposed. */
  fun createRangeMarker(startOffset: Int, endOffset: Int): RangeMarker =
    RangeMarker(this, startOffset, endOffset) { rangeMarkers.remove(it) }.also { rangeMarkers.add(it) }

  fun createGuardedBlock(startOffset: Int, endOffset: Int): RangeMarker = createRangeMarker(startOffset, endOffset).also { guardedBlocks.add(it) }

  /** The guarded block that an edit of [startOffset]..[endOffset] would change: one it overlaps, or for an insertion one it falls inside. */
  fun getRangeGuard(startOffset: Int, endOffset: Int): RangeMarker? = guardedBlocks.firstOrNull {
    if (startOffset == endOffset) startOffset > it.startOffset && startOffset < it.endOffset else startOffset < it.endOffset && endOffset > it.startOffset
  }

  fun removeGuardedBlock(block: RangeMarker) {
    guardedBlocks.remove(block)
    block.dispose()
  }

  override fun toString(): String = "Document(${text.length} chars)"

  companion object {
    /** Told of each change of any document, after the document's own listeners (e.g. the undo history). */
    val allDocumentsListeners: MutableList<DocumentListener> = CopyOnWriteArrayList()
  }
}
