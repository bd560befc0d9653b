// Stand-in for the host IDE's editor selection (the primary caret's), so that the plug-in runs outside the IDE.
package com.intellij.openapi.editor

class SelectionModel(val editor: Editor) {
  private val caret: Caret get() = editor.caretModel.primaryCaret
  val selectionStart: Int get() = caret.selectionStart
  val selectionEnd: Int get() = caret.selectionEnd
  val selectedText: String? get() = caret.selectedText
  val leadSelectionOffset: Int get() = caret.leadSelectionOffset

  fun hasSelection(): Boolean = caret.hasSelection()

  fun setSelection(startOffset: Int, endOffset: Int) = caret.setSelection(startOffset, endOffset)

  fun removeSelection() = caret.removeSelection()

  /**
   * allCarets is ignored here, unlike the IDE.
   */
  fun removeSelection(allCarets: Boolean) = caret.removeSelection()
}
