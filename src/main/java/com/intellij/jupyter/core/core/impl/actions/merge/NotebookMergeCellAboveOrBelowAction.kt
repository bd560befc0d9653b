/*
 * Merges the primary selected notebook cell with the cell directly above or below it, in the
 * direction each sealed subclass passes in. The merge runs inside one write command named after
 * the action's template text, and nothing happens without a project. The updater adds two checks
 * to the base one. First, the first selected cell must not sit at the notebook edge in the merge
 * direction. Second, the neighbouring cell must have the same type provider as the primary cell,
 * and that provider must allow merging.
 */
package com.intellij.jupyter.core.core.impl.actions.merge

import com.intellij.jupyter.core.core.impl.actions.JupyterActonUpdater
import com.intellij.jupyter.core.core.impl.actions.NotebookCellLinesActionUtil
import com.intellij.jupyter.core.core.impl.actions.select.NotebookCellLinesWithSelectionActionBase
import com.intellij.jupyter.core.jupyter.actions.ActionDestination
import com.intellij.jupyter.core.jupyter.helper.JupyterHelper
import com.intellij.jupyter.core.jupyter.helper.selectedJupyterCell
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.notebooks.visualization.NotebookCellSelectionModel
import com.intellij.notebooks.visualization.cellSelectionModel
import com.intellij.notebooks.visualization.hasCellSelectionModelSupport
import com.intellij.notebooks.visualization.context.NotebookDataContext.notebookEditor
import com.intellij.notebooks.visualization.context.NotebookDataContext.getSelectedCellInterval
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.impl.EditorImpl

internal sealed class NotebookMergeCellAboveOrBelowAction(private val direction: ActionDestination) : NotebookCellLinesWithSelectionActionBase() {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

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
        NotebookCellLinesActionUtil.mergePrimaryCell(editor, cellLines, cellSelection, direction)
      }
  }

  override fun createActionUpdater(): JupyterActonUpdater {
    return super.createActionUpdater().derive {
      addEnabledAndVisibleProvider { _, event ->
        val editor = event.dataContext.notebookEditor
          ?.takeIf { it.hasCellSelectionModelSupport } ?: return@addEnabledAndVisibleProvider false
        val selection = editor.cellSelectionModel
          ?.selectedCells ?: return@addEnabledAndVisibleProvider false
        // An empty selection leaves nothing to merge, so the action is hidden.
        if (selection.isEmpty()) return@addEnabledAndVisibleProvider false
        when (direction) {
          // Only the first selected cell is tested; for DOWN with 4 intervals the last ordinal is
          // 3, so a selection starting at 3 hides the action while one starting at 2 keeps it.
          ActionDestination.UP -> selection.first().ordinal != 0
          ActionDestination.DOWN -> selection.first().ordinal != NotebookCellLines.get(editor).intervals.size - 1
        }
      }
      // Merging is only offered when the neighbouring cell has the same cell type
      addEnabledAndVisibleProvider { _, event ->
        val primaryCell = event.dataContext.selectedJupyterCell ?: return@addEnabledAndVisibleProvider true
        val mergePolicy = primaryCell.cellTypeProvider ?: return@addEnabledAndVisibleProvider true
        if (!mergePolicy.isMergeActionSupported) return@addEnabledAndVisibleProvider false

        val cellInterval = event.dataContext.getSelectedCellInterval() ?: return@addEnabledAndVisibleProvider true
        val ordinal = cellInterval.ordinal

        val notebook = JupyterHelper.getJupyterNotebook(event.dataContext) ?: return@addEnabledAndVisibleProvider false

        // The neighbour is ordinal - 1 for UP and ordinal + 1 for DOWN, so a selected interval at
        // ordinal 5 is compared with cell 4 or cell 6; if no cell exists there, the action is
        // hidden.
        val mergeCell = notebook.getCellOrNull(ordinal + when (direction) {
          ActionDestination.UP -> -1
          ActionDestination.DOWN -> 1
        }) ?: return@addEnabledAndVisibleProvider false

        // Providers are compared with ==, so the result follows their equals implementation.
        mergePolicy == mergeCell.cellTypeProvider
      }
    }
  }
}
