// Stand-in for the notebook platform's keeper of a notebook editor's scroll position, so that the plug-in runs outside the IDE.
package com.intellij.notebooks.visualization.ui

import com.intellij.notebooks.visualization.NotebookIntervalPointer
import com.intellij.openapi.editor.Editor

/** Reads and restores the viewport as the offset at its top-left corner plus the pixels the line starts above the top. */
class NotebookPositionKeeper(private val editor: Editor) {
  data class Position(val topLeftCornerOffset: Int, val viewportShift: Int)

  /** The cell kept in place while outputs change height, if any. */
  var keptCell: NotebookIntervalPointer? = null

  fun getPosition(): Position {
    val top = editor.scrollingModel.verticalScrollOffset
    val line = editor.yToVisualLine(top)
    val offset = editor.logicalPositionToOffset(editor.visualToLogicalPosition(com.intellij.openapi.editor.VisualPosition(line, 0)))
    return Position(offset, editor.visualLineToY(line) - top)
  }

  fun restorePosition(position: Position) {
    val offset = position.topLeftCornerOffset.coerceIn(0, editor.document.textLength)
    val y = editor.offsetToXY(offset).y
    editor.scrollingModel.scrollVertically(y - position.viewportShift)
  }

  fun forgetToKeepCell() {
    keptCell = null
  }
}
