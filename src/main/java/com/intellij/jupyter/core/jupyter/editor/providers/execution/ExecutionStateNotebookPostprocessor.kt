package com.intellij.jupyter.core.jupyter.editor.providers.execution

import com.intellij.jupyter.core.executor.JupyterExecutionState
import com.intellij.jupyter.core.jupyter.editor.controllers.below.NotebookBelowCellPanelController
import com.intellij.jupyter.core.jupyter.helper.notebookOrNull
import com.intellij.notebooks.jupyter.core.jupyter.CellType
import com.intellij.notebooks.visualization.EditorNotebookPostprocessor
import com.intellij.notebooks.visualization.ui.EditorCell
import com.intellij.openapi.util.Disposer

/**
 * Gives each new code cell its panel below ([NotebookBelowCellPanelController]) and each new editor cell its execution
 * status: the one of this session when the cell ran, else the execution count saved in the notebook.
 */
class ExecutionStateNotebookPostprocessor : EditorNotebookPostprocessor {
  override fun postprocessCells(cells: List<EditorCell>) {
    for (cell in cells) {
      val editor = cell.editor
      // The controller is disposed together with the cell.
      if (cell.type == CellType.CODE) cell.belowPanel.set(NotebookBelowCellPanelController(cell).also { Disposer.register(cell, it) }.component)
      // This session's status comes first; otherwise the execution count saved in the notebook is
      // used, looked up by the cell's ordinal.
      val status = JupyterExecutionState.getJupyterExecutionState(editor)?.getExecutionStatus(cell.intervalPointer)
                   ?: cell.intervalOrNull?.let { editor.notebookOrNull?.getCellOrNull(it.ordinal) }?.executionCount?.let { EditorCell.ExecutionStatus(count = it) }
                   ?: continue
      cell.executionStatus.set(status)
    }
  }
}
