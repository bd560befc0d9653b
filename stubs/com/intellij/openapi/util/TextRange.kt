// Stand-in for the host IDE's text ranges, so that the plug-in runs outside the IDE.
package com.intellij.openapi.util

/**
 * No start-before-end check here; the IDE's TextRange throws on such a range.
 */
open class TextRange(val startOffset: Int, val endOffset: Int) {
  val length: Int get() = endOffset - startOffset
  val isEmpty: Boolean get() = startOffset >= endOffset
  fun contains(offset: Int): Boolean = offset in startOffset until endOffset
  fun substring(text: String): String = text.substring(startOffset, endOffset)
  override fun equals(other: Any?): Boolean = other is TextRange && other.startOffset == startOffset && other.endOffset == endOffset
  override fun hashCode(): Int = startOffset * 31 + endOffset
  override fun toString(): String = "($startOffset,$endOffset)"
}
