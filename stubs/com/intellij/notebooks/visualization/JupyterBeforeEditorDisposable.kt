// Stand-in for the notebook platform's disposable that goes just before a notebook editor, so that the plug-in runs outside the IDE.
package com.intellij.notebooks.visualization

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key

/** A child of the editor's disposable made first, so that what hangs on it goes before the editor's own parts. */
class JupyterBeforeEditorDisposable private constructor() : Disposable {
  override fun dispose() {}

  companion object {
    private val KEY = Key.create<JupyterBeforeEditorDisposable>("JupyterBeforeEditorDisposable")

    fun create(editor: EditorImpl): JupyterBeforeEditorDisposable =
      JupyterBeforeEditorDisposable().also {
        Disposer.register(editor.disposable, it)
        editor.putUserData(KEY, it)
      }
  }
}
