package com.intellij.jupyter.core.core.impl.file.singleFile

import com.intellij.jupyter.core.jupyter.helper.notebookOrNull
import com.intellij.jupyter.core.jupyter.nbformat.JupyterNotebook
import com.intellij.jupyter.core.jupyter.nbformat.outputs.JupyterOutputListener
import com.intellij.notebooks.visualization.NotebookIntervalPointer
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.util.EditorUtil
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.util.Disposer

/**
 * Marks the editor's document as changed when the notebook's outputs or execution counts change,
 * so that the file counts as unsaved although the text stayed the same.
 */
class JupyterFileSaveChangeListener private constructor(private val document: Document) : JupyterOutputListener {
  override fun outputUpdated(notebook: JupyterNotebook, pointer: NotebookIntervalPointer) = markChanged()

  override fun executionInfoUpdated(notebook: JupyterNotebook, pointer: NotebookIntervalPointer) = markChanged()

  override fun allOutputsUpdated(notebook: JupyterNotebook) = markChanged()

  private fun markChanged() {
    // With the document marked as modified, saving writes the changed outputs even though the text
    // is unchanged.
    FileDocumentManager.getInstance().markUnsaved(document)
  }

  companion object {
    /** Listens while [editor] is open; does nothing for an editor without a notebook model. */
    fun setup(editor: Editor) {
      val notebook = editor.notebookOrNull ?: return
      val disposable = Disposer.newDisposable("JupyterFileSaveChangeListener")
      // Tied to the editor, so the listener is removed when the editor closes.
      EditorUtil.disposeWithEditor(editor, disposable)
      notebook.listeners.outputListeners.addListener(JupyterFileSaveChangeListener(editor.document), disposable)
    }
  }
}
