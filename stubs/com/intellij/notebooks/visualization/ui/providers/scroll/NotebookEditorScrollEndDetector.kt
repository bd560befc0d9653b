// Stand-in for the notebook platform's detector of a notebook editor scrolled to its end, so that the plug-in runs outside the IDE.
package com.intellij.notebooks.visualization.ui.providers.scroll

import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.util.Key

class NotebookEditorScrollEndDetector private constructor() {
  companion object {
    private val KEY = Key.create<NotebookEditorScrollEndDetector>("NotebookEditorScrollEndDetector")

    fun install(editor: EditorImpl) = editor.putUserData(KEY, NotebookEditorScrollEndDetector())
  }
}
