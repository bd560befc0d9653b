/*
 * Runs a span of notebook cells on the backend. The action reads an ordinal range from the data
 * context, turns the matching cell intervals into pointers and hands them to the file's execution
 * manager inside a project-scoped coroutine.
 */
package com.intellij.jupyter.core.editor.markdown

import com.intellij.jupyter.core.core.api.NotebookDisposable
import com.intellij.jupyter.core.executor.JupyterExecutionManager
import com.intellij.jupyter.core.jupyter.helper.JupyterHelper
import com.intellij.notebooks.ui.editor.actions.JupyterEditorAction
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.notebooks.visualization.NotebookIntervalPointerFactory
import com.intellij.notebooks.visualization.context.NotebookDataContext
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.project.DumbAwareAction
import kotlinx.coroutines.launch

/** The ordinals of the first and last cell of a markdown section to run. */
data class CellInterval(val from: Int, val to: Int)

/**
 * The caller puts this range into the action's data context; without it the action does nothing.
 */
val CELL_INTERVAL_DATA_KEY: DataKey<CellInterval> = DataKey.create("RunMarkdownSection.CELL_INTERVAL")

/**
 * Backend half of running a markdown section: runs the cells [CELL_INTERVAL_DATA_KEY] names.
 */
class RunMarkdownSectionEditorBackendAction : DumbAwareAction(), JupyterEditorAction, ActionRemoteBehaviorSpecification.BackendOnly {
  override fun actionPerformed(e: AnActionEvent) {
    // If any of the range, editor, project or Jupyter file is missing, the action ends silently.
    val range = e.getData(CELL_INTERVAL_DATA_KEY) ?: return
    val editor = NotebookDataContext.getNotebookEditor(e.dataContext) ?: return
    val project = editor.project ?: return
    val file = JupyterHelper.getJupyterFile(editor) ?: return
    val factory = NotebookIntervalPointerFactory.get(editor)
    // The range is inclusive at both ends, so from 2 to 4 runs three cells. The pointers are
    // created before the coroutine starts, while the intervals still match the editor's current
    // cells.
    val pointers = NotebookCellLines.get(editor).intervals.filter { it.ordinal in range.from..range.to }.map { factory.create(it) }
    // The coroutine is launched without waiting, so actionPerformed returns before the cells run.
    NotebookDisposable.forProject(project).launch {
      JupyterExecutionManager.getInstance(project, file).runCells(pointers)
    }
  }
}
