/*
 * Turns run actions from a notebook editor into lists of cell pointers and hands them to the
 * execution manager of the editor's file. runCell takes the context's cell or the selection, while
 * runAll, runAllAbove and runAllBelow filter every cell interval by ordinal. Every path ends in
 * run, which drops empty lists and stops when a debugger warning is shown. Otherwise it submits
 * the pointers under a mutex from a project-scoped coroutine.
 */
package com.intellij.jupyter.core.jupyter.actions

import com.intellij.jupyter.core.core.api.NotebookDisposable
import com.intellij.jupyter.core.core.api.actions.NotebookEditorRunActionsHandler
import com.intellij.jupyter.core.executor.JupyterExecutionManager
import com.intellij.jupyter.core.jupyter.actions.utils.JupyterDebugger
import com.intellij.jupyter.core.jupyter.helper.JupyterHelper
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.notebooks.visualization.NotebookIntervalPointer
import com.intellij.notebooks.visualization.NotebookIntervalPointerFactory
import com.intellij.notebooks.visualization.context.NotebookDataContext
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.impl.EditorImpl
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Runs cells of the Jupyter editor of the data context through its file's execution manager.
 */
class JupyterEditorRunActionsHandler : NotebookEditorRunActionsHandler {
  /** Taken in the caller's order (the launch starts undispatched), so cells are queued in the order they were run. */
  private val submitLock = Mutex()

  override fun runCell(dataContext: DataContext) {
    val editor = NotebookDataContext.getNotebookEditor(dataContext) ?: return
    val selected = NotebookDataContext.getSelectedCellInterval(dataContext)
    // A cell the context names (e.g. a hovered one) wins over the editor's selection.
    val pointers = if (dataContext.getData(NotebookDataContext.NOTEBOOK_CELL_LINES_INTERVAL) != null && selected != null)
      listOf(NotebookIntervalPointerFactory.get(editor).create(selected))
    else JupyterHelper.getSelectedIntervalPointers(editor)
    run(editor, pointers)
  }

  override fun runAll(dataContext: DataContext) = runIntervals(dataContext) { true }

  override fun runAllAbove(dataContext: DataContext) {
    // Without a selected cell there is no boundary, so nothing runs; with cell 3 selected, cells 0
    // to 2 run.
    val ordinal = NotebookDataContext.getSelectedCellInterval(dataContext)?.ordinal ?: return
    runIntervals(dataContext) { it.ordinal < ordinal }
  }

  override fun runAllBelow(dataContext: DataContext) {
    // Without a selection the boundary falls back to ordinal 0 and every cell runs; otherwise the
    // selected cell and all after it run.
    val ordinal = NotebookDataContext.getSelectedCellInterval(dataContext)?.ordinal ?: 0
    runIntervals(dataContext) { it.ordinal >= ordinal }
  }

  private fun runIntervals(dataContext: DataContext, filter: (NotebookCellLines.Interval) -> Boolean) {
    val editor = NotebookDataContext.getNotebookEditor(dataContext) ?: return
    val factory = NotebookIntervalPointerFactory.get(editor)
    // Filters the editor's current cell intervals and wraps each kept one in a pointer from the
    // editor's factory.
    run(editor, NotebookCellLines.get(editor).intervals.filter(filter).map { factory.create(it) })
  }

  private fun run(editor: EditorImpl, pointers: List<NotebookIntervalPointer>) {
    val project = editor.project ?: return
    val file = JupyterHelper.getJupyterFile(editor) ?: return
    // showWarningIfUnderDebugger returns true when it blocked the run, and then nothing is queued.
    if (pointers.isEmpty() || JupyterDebugger.showWarningIfUnderDebugger(project, file)) return
    NotebookDisposable.forProject(project).launch(start = CoroutineStart.UNDISPATCHED) {
      // runCells is awaited while the lock is held, so a later submission waits until the earlier
      // runCells call returns.
      submitLock.withLock { JupyterExecutionManager.getInstance(project, file).runCells(pointers) }
    }
  }
}
