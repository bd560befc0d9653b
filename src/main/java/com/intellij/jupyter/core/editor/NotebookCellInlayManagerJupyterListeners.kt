package com.intellij.jupyter.core.editor

import com.intellij.jupyter.core.jupyter.helper.notebookOrNull
import com.intellij.notebooks.visualization.NotebookCellInlayManager

/** Lets the editor cells follow the outputs of the notebook model while the manager lives. */
fun NotebookCellInlayManager.addJupyterListeners() {
  // Editors without a notebook get no listener.
  val notebook = editor.notebookOrNull ?: return
  // The manager is the parent disposable, so the listener goes when the manager is disposed.
  notebook.listeners.outputListeners.addListener(NotebookCellInlayManagerJupyterOutputListener(this), this)
}
