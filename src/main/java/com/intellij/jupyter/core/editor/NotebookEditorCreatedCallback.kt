package com.intellij.jupyter.core.editor

import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.extensions.ExtensionPointName

/** Told of each notebook editor once its notebook set-up is done (extension point `notebookEditorCreatedCallback`). */
fun interface NotebookEditorCreatedCallback {
  fun editorCreated(editor: EditorImpl)

  companion object {
    private val EP = ExtensionPointName<NotebookEditorCreatedCallback>("com.intellij.jupyter.core.notebookEditorCreatedCallback")

    // Extensions are called in registration order. An exception from one skips the rest.
    fun call(editor: EditorImpl) = EP.extensionList.forEach { it.editorCreated(editor) }
  }
}
