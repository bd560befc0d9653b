package com.intellij.jupyter.core.editor

import com.intellij.codeInsight.template.CaretAutoMoveController
import com.intellij.openapi.editor.Editor

/**
 * Lets listeners move the caret out of a cell marker only while the caret has no selection, so that a
 * selection being extended across cells is kept.
 */
class JupyterCaretAutoMoveController private constructor(private val editor: Editor) : CaretAutoMoveController {
  /**
   * Only the primary caret's selection is checked.
   */
  override fun isCaretAutoMoveAllowed(): Boolean = !editor.caretModel.primaryCaret.hasSelection()

  companion object {
    // Replaces any controller stored under this key before.
    fun install(editor: Editor) = editor.putUserData(CaretAutoMoveController.KEY, JupyterCaretAutoMoveController(editor))
  }
}
