/*
 * After the notebook editor builds its cells, each data input cell gets a component without code
 * around its drag-and-drop toolbar. The component is disposed with its cell and stored on the cell
 * under VIEW_KEY.
 */
package com.intellij.jupyter.core.jupyter.data.input

import com.intellij.jupyter.core.jupyter.helper.toJupyterCellType
import com.intellij.notebooks.visualization.EditorNotebookPostprocessor
import com.intellij.notebooks.visualization.ui.EditorCell
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import org.jetbrains.plugins.notebooks.psi.jupyter.nbformat.JupyterCellType

/** Shows each data input cell as its drop target toolbar instead of its code. */
class JupyterDataInputNotebookPostprocessor : EditorNotebookPostprocessor {
  override fun postprocessCells(cells: List<EditorCell>) {
    for (cell in cells) {
      // A cell without an interval gives null here, which is not DATA_INPUT, so it is skipped too.
      if (cell.intervalOrNull?.toJupyterCellType(cell.editor.document) != JupyterCellType.DATA_INPUT) continue
      val view = JupyterNoCodeCellComponent(cell, JupyterDnDToolbarPanel(cell.editor, cell))
      // Registering the view under the cell disposes the view together with the cell.
      Disposer.register(cell, view)
      cell.putUserData(VIEW_KEY, view)
    }
  }

  companion object {
    val VIEW_KEY: Key<JupyterNoCodeCellComponent> = Key.create("JupyterDataInputCellView")
  }
}
