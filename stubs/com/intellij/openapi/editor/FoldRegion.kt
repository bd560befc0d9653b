// Stand-in for the host IDE's fold regions (a range that follows document edits, collapsed or expanded), so that the plug-in runs outside the IDE.
package com.intellij.openapi.editor

import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.UserDataHolderBase

open class FoldRegion(
  val editor: Editor,
  startOffset: Int,
  endOffset: Int,
  val placeholderText: String,
  val group: FoldingGroup?,
  private val neverExpands: Boolean,
) : UserDataHolderBase() {
  var startOffset: Int = startOffset
    internal set
  var endOffset: Int = endOffset
    internal set
  var isValid: Boolean = true
    internal set
  /**
   * The IDE requires runBatchFoldingOperation for this; this stub does not.
   */
  var isExpanded: Boolean = !neverExpands
    set(value) {
      if (neverExpands && value) return
      field = value
    }
  val document: Document get() = editor.document
  val textRange: TextRange get() = TextRange(startOffset, endOffset)

  fun shouldNeverExpand(): Boolean = neverExpands

  override fun toString(): String = "FoldRegion($startOffset:$endOffset, expanded=$isExpanded)"
}
