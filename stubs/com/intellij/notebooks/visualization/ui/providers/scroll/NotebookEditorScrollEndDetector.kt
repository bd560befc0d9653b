// Stand-in for the notebook platform's detector of a notebook editor scrolled to its end, so that the plug-in runs outside the IDE.
package com.intellij.notebooks.visualization.ui.providers.scroll

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.util.Key

/** Tells whether the editor's view shows the end of the document. */
class NotebookEditorScrollEndDetector private constructor(private val editor: Editor) {
  val isScrolledToEnd: Boolean
    get() {
      val area = editor.scrollingModel.visibleArea
      return area.y + area.height >= editor.visualLineToY(editor.document.lineCount)
    }

  companion object {
    private val KEY = Key.create<NotebookEditorScrollEndDetector>("NotebookEditorScrollEndDetector")

    fun install(editor: EditorImpl) = editor.putUserData(KEY, NotebookEditorScrollEndDetector(editor))

    fun get(editor: Editor): NotebookEditorScrollEndDetector? = editor.getUserData(KEY)
  }
}
