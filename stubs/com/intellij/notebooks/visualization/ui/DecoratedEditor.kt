// Stand-in for the notebook platform's decorated notebook editor (the editor with its cell manager and position keeper), so that the plug-in runs outside the IDE.
package com.intellij.notebooks.visualization.ui

import com.intellij.notebooks.visualization.NotebookCellInlayManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.util.Key

class DecoratedEditor private constructor(val editor: Editor) {
  val editorPositionKeeper: NotebookPositionKeeper = NotebookPositionKeeper(editor)

  /** The editor's cell manager, once installed. */
  var manager: NotebookCellInlayManager? = null
    private set

  companion object {
    private val KEY = Key.create<DecoratedEditor>("DecoratedEditor")

    @Synchronized
    fun get(editor: Editor): DecoratedEditor = editor.getUserData(KEY) ?: DecoratedEditor(editor).also { editor.putUserData(KEY, it) }

    fun install(editor: EditorImpl, manager: NotebookCellInlayManager): DecoratedEditor = get(editor).also { it.manager = manager }
  }
}
