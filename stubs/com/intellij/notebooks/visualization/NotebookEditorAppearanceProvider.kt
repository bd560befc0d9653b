// Stand-in for the notebook platform's provider of a notebook editor's appearance, so that the plug-in runs outside the IDE.
package com.intellij.notebooks.visualization

import com.intellij.notebooks.ui.visualization.NotebookUtil
import com.intellij.openapi.editor.Editor

object NotebookEditorAppearanceProvider {
  /** Gives the editor its appearance: fixed colours and sizes, with the background of the editor's colour scheme. */
  fun install(editor: Editor) {
    val appearance = NotebookUtil.getNotebookAppearance(editor)
    appearance.editorBackgroundColor.set(editor.colorsScheme.defaultBackground)
  }
}
