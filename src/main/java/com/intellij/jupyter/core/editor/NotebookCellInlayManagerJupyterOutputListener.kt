/*
 * Sends Jupyter output-change events to the notebook cell inlay manager, with each update done on
 * the EDT. A single-interval change refreshes only that cell; a whole-notebook change first stops
 * keeping the anchored cell, then refreshes every cell's outputs.
 */
package com.intellij.jupyter.core.editor

import com.intellij.jupyter.core.jupyter.nbformat.JupyterNotebook
import com.intellij.jupyter.core.jupyter.nbformat.outputs.JupyterOutputListener
import com.intellij.notebooks.visualization.NotebookCellInlayManager
import com.intellij.notebooks.visualization.NotebookIntervalPointer
import com.intellij.notebooks.visualization.ui.getNotebookEditor
import com.intellij.openapi.application.runInEdt

internal class NotebookCellInlayManagerJupyterOutputListener(private val manager: NotebookCellInlayManager) : JupyterOutputListener {
  override fun outputUpdated(notebook: JupyterNotebook, pointer: NotebookIntervalPointer) {
    runInEdt {
      // If the pointer no longer maps to a cell, the event is dropped.
      val cell = manager.getCell(pointer) ?: return@runInEdt
      cell.updateOutputs()
      cell.updateIfInVisibleRect()
    }
  }

  override fun allOutputsUpdated(notebook: JupyterNotebook) {
    runInEdt {
      manager.editor.getNotebookEditor().editorPositionKeeper.forgetToKeepCell()
      manager.updateAllOutputs()
    }
  }
}
