package com.intellij.jupyter.core.editor

import com.intellij.jupyter.core.jupyter.helper.notebookFileOrNull
import com.intellij.openapi.editor.EditorKind
import com.intellij.openapi.editor.event.EditorFactoryEvent
import com.intellij.openapi.editor.event.EditorFactoryListener
import com.intellij.openapi.editor.impl.EditorImpl

/** Hands each main editor of a notebook file to [NotebookFileEditorService] when the host creates it. */
class NotebookFileEditorFactoryListener : EditorFactoryListener {
  override fun editorCreated(event: EditorFactoryEvent) {
    // Only EditorImpl editors can carry the notebook set-up.
    val editor = event.editor as? EditorImpl ?: return
    // Diff, preview and console editors, and editors of other files, are skipped.
    if (editor.editorKind != EditorKind.MAIN_EDITOR || editor.notebookFileOrNull == null) return
    NotebookFileEditorService.getInstance().onNotebookFileEditorCreated(editor)
  }
}
