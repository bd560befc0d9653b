// Stand-in for the host IDE's editor scrolling (the visible area follows the caret), so that the plug-in runs outside the IDE.
package com.intellij.openapi.editor

import java.awt.Rectangle

class ScrollingModel(val editor: Editor) {
  var verticalScrollOffset: Int = 0
    private set
  var horizontalScrollOffset: Int = 0
    private set
  /** Height of the view in pixels; a headless editor shows 40 lines. */
  var viewHeight: Int = 40 * editor.lineHeight
  /**
   * Width is fixed at 800 here; the IDE uses the viewport's.
   */
  val visibleArea: Rectangle get() = Rectangle(horizontalScrollOffset, verticalScrollOffset, 800, viewHeight)

  fun scrollToCaret(scrollType: ScrollType) = scrollTo(editor.caretModel.logicalPosition, scrollType)

  fun scrollTo(pos: LogicalPosition, scrollType: ScrollType) {
    val y = editor.logicalPositionToXY(pos).y
    val area = visibleArea
    verticalScrollOffset = when (scrollType) {
      ScrollType.CENTER -> maxOf(0, y - area.height / 2)
      else -> if (y < area.y) y else if (y + editor.lineHeight > area.y + area.height) y + editor.lineHeight - area.height else area.y
    }
  }

  fun scrollVertically(scrollOffset: Int) {
    verticalScrollOffset = maxOf(0, scrollOffset)
  }
}
