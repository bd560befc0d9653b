// Stand-in for the host IDE's editor caret (offset and selection, kept valid across document changes), so that the plug-in runs outside the IDE.
package com.intellij.openapi.editor

import com.intellij.openapi.editor.event.CaretEvent
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.UserDataHolderBase

class Caret internal constructor(val caretModel: CaretModel) : UserDataHolderBase() {
  val editor: Editor get() = caretModel.editor
  var offset: Int = 0
    private set
  var selectionStart: Int = 0
    private set
  var selectionEnd: Int = 0
    private set
  /** The selection end that stays when the selection is extended; the caret sits at the other one. */
  var leadSelectionOffset: Int = 0
    private set
  val isValid: Boolean get() = !editor.isDisposed
  val logicalPosition: LogicalPosition get() = editor.offsetToLogicalPosition(offset)
  val visualPosition: VisualPosition get() = editor.logicalToVisualPosition(logicalPosition)
  val selectionRange: TextRange get() = TextRange(selectionStart, selectionEnd)
  val selectedText: String? get() = if (hasSelection()) editor.document.getText(selectionRange) else null
  val visualLineStart: Int get() = editor.document.getLineStartOffset(logicalPosition.line)
  val visualLineEnd: Int get() = editor.document.getLineEndOffset(logicalPosition.line)

  fun hasSelection(): Boolean = selectionStart != selectionEnd

  fun moveToOffset(offset: Int) = moveToOffset(offset, false)

  fun moveToOffset(offset: Int, locateBeforeSoftWrap: Boolean) {
    val old = logicalPosition
    val hadSelection = hasSelection()
    this.offset = offset.coerceIn(0, editor.document.textLength)
    // Without a selection, the empty selection stays at the caret.
    if (!hadSelection) removeSelection()
    val new = logicalPosition
    if (old != new) caretModel.fire(CaretEvent(this, old, new))
  }

  fun moveToLogicalPosition(pos: LogicalPosition) = moveToOffset(editor.logicalPositionToOffset(pos))

  fun moveToVisualPosition(pos: VisualPosition) = moveToLogicalPosition(editor.visualToLogicalPosition(pos))

  /** Moves by columns and lines; with [withSelection] the selection grows from where it was anchored. */
  fun moveCaretRelatively(columnShift: Int, lineShift: Int, withSelection: Boolean, scrollToCaret: Boolean) {
    val anchor = if (hasSelection()) leadSelectionOffset else offset
    val pos = logicalPosition
    val document = editor.document
    if (lineShift == 0) {
      moveToOffset(offset + columnShift)
    }
    else {
      val line = (pos.line + lineShift).coerceIn(0, maxOf(document.lineCount - 1, 0))
      moveToLogicalPosition(LogicalPosition(line, pos.column + columnShift))
    }
    if (withSelection) setSelection(anchor, offset) else removeSelection()
    if (scrollToCaret) editor.scrollingModel.scrollToCaret(ScrollType.RELATIVE)
  }

  fun setSelection(startOffset: Int, endOffset: Int) {
    leadSelectionOffset = startOffset
    selectionStart = minOf(startOffset, endOffset)
    selectionEnd = maxOf(startOffset, endOffset)
  }

  fun setSelection(startOffset: Int, endOffset: Int, updateSystemSelection: Boolean) = setSelection(startOffset, endOffset)

  fun removeSelection() {
    selectionStart = offset
    selectionEnd = offset
    leadSelectionOffset = offset
  }

  fun selectLineAtCaret() {
    val line = logicalPosition.line
    val document = editor.document
    setSelection(document.getLineStartOffset(line), minOf(document.getLineEndOffset(line) + 1, document.textLength))
  }

  internal fun documentChanged(e: DocumentEvent) {
    fun shift(o: Int): Int = when {
      o <= e.offset -> o
      o >= e.offset + e.oldLength -> o + e.newLength - e.oldLength
      else -> e.offset
    }
    offset = shift(offset)
    selectionStart = shift(selectionStart)
    selectionEnd = shift(selectionEnd)
    leadSelectionOffset = shift(leadSelectionOffset)
  }
}
