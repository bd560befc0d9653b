/*
 * Merges the selected notebook cells into one cell, inside a single write command named after the
 * action's template text. With more than one cell selected, the selection is first reduced to the
 * primary cell and all of the selected cells are merged into it. With one cell or none selected,
 * the primary cell is merged with the cell below it instead. The updater adds one check: every
 * selected cell must share a single type provider that supports merging.
 */
package com.intellij.jupyter.core.core.impl.actions.merge

import com.intellij.jupyter.core.core.impl.actions.JupyterActonUpdater
import com.intellij.jupyter.core.core.impl.actions.NotebookCellLinesActionUtil
import com.intellij.jupyter.core.core.impl.actions.select.NotebookCellLinesWithSelectionActionBase
import com.intellij.jupyter.core.jupyter.actions.ActionDestination
import com.intellij.jupyter.core.jupyter.helper.selectedJupyterCells
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.notebooks.visualization.NotebookCellSelectionModel
import com.intellij.notebooks.visualization.NotebookIntervalPointerFactory
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.impl.EditorImpl

open class NotebookMergeSelectedCellsAction : NotebookCellLinesWithSelectionActionBase() {

  override fun actionPerformed(
    event: AnActionEvent,
    editor: EditorImpl,
    cellLines: NotebookCellLines,
    cellSelection: NotebookCellSelectionModel,
  ) {
    val project = event.project ?: return
    WriteCommandAction.writeCommandAction(project)
      .withName(templateText)
      .run<Throwable> {
        // The list is read before selectSingleCell changes the selection, so mergeCells still
        // receives every cell that was originally selected.
        val selectedCells = cellSelection.selectedCells
        if (selectedCells.size > 1) {
          val topCellInterval: NotebookCellLines.Interval = cellSelection.primarySelectedCell
          cellSelection.selectSingleCell(topCellInterval)
          val pointerFactory = NotebookIntervalPointerFactory.getOrNull(editor)
          NotebookCellLinesActionUtil.mergeCells(editor, topCellInterval, selectedCells, pointerFactory)
        }
        else {
          NotebookCellLinesActionUtil.mergePrimaryCell(editor, cellLines, cellSelection, ActionDestination.DOWN)
        }
      }
  }

  override fun createActionUpdater(): JupyterActonUpdater {
    return super.createActionUpdater()
      .derive {
        addEnabledAndVisibleProvider { _, event ->
          val cells = event.dataContext.selectedJupyterCells ?: return@addEnabledAndVisibleProvider true
          val mergePolicies = cells.map { it.cellTypeProvider }.distinct()
          mergePolicies.size == 1 && mergePolicies.single().isMergeActionSupported
        }
      }
  }
}
