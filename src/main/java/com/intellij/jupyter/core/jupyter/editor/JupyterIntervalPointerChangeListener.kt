package com.intellij.jupyter.core.jupyter.editor

import com.intellij.notebooks.visualization.NotebookCellInlayManager
import com.intellij.notebooks.visualization.NotebookIntervalPointerFactory
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl

/**
 * When cells are inserted or removed, the ordinals of the cells after them shift: their outputs, which are
 * read by ordinal from the notebook model, are re-read once the model has followed the change.
 */
object JupyterIntervalPointerChangeListener {
  fun install(editor: EditorImpl) {
    // Edits inside cells shift no ordinals and are skipped; the listener goes away with the
    // editor.
    NotebookIntervalPointerFactory.get(editor).addListener({ changes ->
      if (changes.any { it !is NotebookIntervalPointerFactory.Change.OnEdited }) rereadOutputs(editor)
    }, editor.disposable)
  }

  private fun rereadOutputs(editor: Editor) {
    // Run later so the model has followed the change; the editor may be disposed by then.
    ApplicationManager.getApplication().invokeLater {
      if (!editor.isDisposed) NotebookCellInlayManager.get(editor)?.updateAllOutputs()
    }
  }
}
