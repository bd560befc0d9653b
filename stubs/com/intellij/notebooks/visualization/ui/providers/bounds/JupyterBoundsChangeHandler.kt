// Stand-in for the notebook platform's notifier of changed bounds of a notebook editor's view, so that the plug-in runs outside the IDE.
package com.intellij.notebooks.visualization.ui.providers.bounds

import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.util.Key

class JupyterBoundsChangeHandler private constructor() {
  companion object {
    private val KEY = Key.create<JupyterBoundsChangeHandler>("JupyterBoundsChangeHandler")

    fun install(editor: EditorImpl) = editor.putUserData(KEY, JupyterBoundsChangeHandler())
  }
}
