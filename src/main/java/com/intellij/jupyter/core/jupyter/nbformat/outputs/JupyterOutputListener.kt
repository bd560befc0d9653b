package com.intellij.jupyter.core.jupyter.nbformat.outputs

import com.intellij.jupyter.core.jupyter.nbformat.JupyterEventListener
import com.intellij.jupyter.core.jupyter.nbformat.JupyterNotebook
import com.intellij.notebooks.visualization.NotebookIntervalPointer

/**
 * All methods have empty defaults, so implementors override only the events they need.
 */
interface JupyterOutputListener : JupyterEventListener {
  /**
   * Notifies about output update.
   */
  fun outputUpdated(notebook: JupyterNotebook, pointer: NotebookIntervalPointer) {}

  /**
   * Notifies about execution info change without output change.
   */
  fun executionInfoUpdated(notebook: JupyterNotebook, pointer: NotebookIntervalPointer) {}

  /**
   * Notifies about multiple RD entities or outputs changes, that cannot be summarized to one output listener event.
   */
  fun allOutputsUpdated(notebook: JupyterNotebook) {}
}
