/*
 * Cell view component for a data input cell that shows a custom component in place of a code
 * editor and keeps a highlighter controller in step with the view.
 */
package com.intellij.jupyter.core.jupyter.data.input

import com.intellij.notebooks.visualization.ui.CustomFoldingEditorCellViewComponent
import com.intellij.notebooks.visualization.ui.EditorCell
import com.intellij.notebooks.visualization.ui.getNotebookViewUpdater
import com.intellij.openapi.util.Disposer
import javax.swing.JComponent

open class JupyterNoCodeCellComponent(cell: EditorCell, component: JComponent) : CustomFoldingEditorCellViewComponent(cell, fixComponent(component)) {
  /**
   * Tied to this component's lifetime through the Disposer registration in init.
   */
  private val highlighterController: JupyterNoCodeCellHighlighterController = JupyterNoCodeCellHighlighterController(cell, this)

  init {
    Disposer.register(this, highlighterController)
  }

  /**
   * Runs the inlay rebuild inside an update of the notebook view updater for the cell's own
   * editor.
   */
  override fun doCheckAndRebuildInlays() {
    getNotebookViewUpdater(highlighterController.editorCell.editor).update {
      highlighterController.checkAndRebuildInlays()
    }
  }

}
