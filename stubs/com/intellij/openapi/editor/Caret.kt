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

  fun setSelection(startOffset: Int, endOffset: Int) {
    leadSelectionOffset = startOffset
    selectionStart = minOf(startOffset, endOffset)
    selectionEnd = maxOf(startOffset, endOffset)
  }

  /**
   * The flag is ignored here; in the IDE it also updates the platform's system selection where
   * there is one.
   */
  fun setSelection(startOffset: Int, endOffset: Int, updateSystemSelection: Boolean) = setSelection(startOffset, endOffset)

  fun removeSelection() {
    selectionStart = offset
    selectionEnd = offset
    leadSelectionOffset = offset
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
