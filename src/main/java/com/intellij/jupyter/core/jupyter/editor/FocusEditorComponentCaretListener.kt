package com.intellij.jupyter.core.jupyter.editor

import com.intellij.openapi.editor.event.CaretEvent
import com.intellij.openapi.editor.event.CaretListener

/**
 * Gives the editor's text component the focus when its caret moves while another component holds it.
 */
object FocusEditorComponentCaretListener : CaretListener {
  override fun caretPositionChanged(event: CaretEvent) {
    val component = event.editor.contentComponent
    // Only a showing component can take the focus; requestFocusInWindow never raises the window.
    if (!component.hasFocus() && component.isShowing) component.requestFocusInWindow()
  }
}
