// Stand-in for the host IDE's range markers (a document range that follows edits), so that the plug-in runs outside the IDE.
package com.intellij.openapi.editor

import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.UserDataHolderBase

class RangeMarker internal constructor(val document: Document, startOffset: Int, endOffset: Int, private val onDispose: (RangeMarker) -> Unit) :
  UserDataHolderBase() {
  var startOffset: Int = startOffset
    private set
  var endOffset: Int = endOffset
    private set
  var isValid: Boolean = true
    private set
  val textRange: TextRange get() = TextRange(startOffset, endOffset)

  /** Text before the range moves it, text inside resizes it; a change that cuts across an end drops it. */
  internal fun documentChanged(e: DocumentEvent) {
    val end = e.offset + e.oldLength
    val delta = e.newLength - e.oldLength
    // A change across one end invalidates the marker here; the IDE trims it instead.
    when {
      startOffset >= end -> { startOffset += delta; endOffset += delta }
      endOffset <= e.offset -> {}
      startOffset <= e.offset && endOffset >= end -> endOffset += delta
      else -> { isValid = false; dispose() }
    }
  }

  fun dispose() {
    isValid = false
    onDispose(this)
  }

  override fun toString(): String = "RangeMarker($startOffset:$endOffset)"
}
