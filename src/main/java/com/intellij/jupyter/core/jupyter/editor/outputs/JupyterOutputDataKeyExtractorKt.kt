@file:JvmName("JupyterOutputDataKeyExtractorKt")

package com.intellij.jupyter.core.jupyter.editor.outputs

import com.intellij.jupyter.core.jupyter.helper.notebookOrNull
import com.intellij.jupyter.core.jupyter.nbformat.JupyterNotebook
import com.intellij.jupyter.core.jupyter.nbformat.outputs.JupyterOutputs
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.Editor

fun getOutputsForIndex(editor: Editor, index: Int): JupyterOutputs? {
  val notebook: JupyterNotebook = editor.notebookOrNull ?: return null
  // An out-of-range index means the notebook and the editor's cell intervals disagree. It is
  // logged with both sizes, and null is returned instead of throwing.
  return if (index in 0..<notebook.cellsCount()) {
    notebook.getCellOrNull(index)?.outputs
  }
  else {
    logger<JupyterOutputDataKeyExtractor>().error("cell index is invalid: $index, cells size: ${notebook.cellsCount()}, intervals size: ${NotebookCellLines.get(editor).intervals.size}")
    null
  }
}
