// Stand-in for the host IDE's caret events, so that the plug-in runs outside the IDE.
package com.intellij.openapi.editor.event

import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.LogicalPosition

class CaretEvent(val caret: Caret, val oldPosition: LogicalPosition, val newPosition: LogicalPosition) {
  val editor: Editor get() = caret.editor
}
