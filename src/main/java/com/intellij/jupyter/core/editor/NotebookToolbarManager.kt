/*
 * Builds the notebook toolbar, shows it as the editor's header and stores its manager on the
 * editor, where get finds it later.
 */
package com.intellij.jupyter.core.editor

import com.intellij.jupyter.core.jupyter.editor.toolbar.editor.JupyterFileEditorToolbar
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.util.Key

/** Puts the notebook toolbar in the editor's header; its actions see the editor's data context. */
internal class NotebookToolbarManager private constructor(val jupyterFileEditorToolbar: JupyterFileEditorToolbar) {
  companion object {
    private val KEY = Key.create<NotebookToolbarManager>("NotebookToolbarManager")

    fun install(editor: EditorImpl) {
      // The toolbar is built over the editor's content component.
      val toolbar = JupyterFileEditorToolbar(editor.contentComponent)
      editor.headerComponent = toolbar
      editor.putUserData(KEY, NotebookToolbarManager(toolbar))
    }

    /**
     * Returns null for editors on which install has not run.
     */
    operator fun get(editor: Editor): NotebookToolbarManager? = editor.getUserData(KEY)
  }
}
