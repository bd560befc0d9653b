/*
 * Turns the start and stop of each cell task into a time recorded on the notebook cell and a call
 * to the cell execution listeners. Both hooks go through record, which skips tasks that do not run
 * a cell or whose file has no loaded notebook, and which applies the change in a write action on
 * the EDT.
 */
package com.intellij.jupyter.core.jupyter.nbformat.metadata

import com.intellij.jupyter.core.executor.JupyterExecutionListener
import com.intellij.jupyter.core.executor.cell.JupyterCellTask
import com.intellij.jupyter.core.executor.task.JupyterExecutionTask
import com.intellij.jupyter.core.jupyter.connections.execution.JupyterExecutionStatus
import com.intellij.jupyter.core.jupyter.connections.execution.JupyterTaskExecutorResult
import com.intellij.jupyter.core.jupyter.nbformat.JupyterNotebook
import com.intellij.jupyter.core.jupyter.nbformat.cellExecutionStarted
import com.intellij.jupyter.core.jupyter.nbformat.cellExecutionStopped
import com.intellij.notebooks.visualization.NotebookIntervalPointer
import com.intellij.openapi.application.edtWriteAction
import java.time.ZonedDateTime

/**
 * Writes the start and end time of each cell run into the cell's metadata and tells the notebook's
 * cell execution listeners; called before the execution listeners are told, so that they all see the times.
 */
internal object JupyterCellExecutionTimeRecorder : JupyterExecutionListener {
  /**
   * The time is read inside the write action, so it is when the action runs and not when the task
   * was queued.
   */
  override suspend fun taskStarted(task: JupyterExecutionTask) = record(task) { pointer ->
    cellExecutionStarted(pointer, ZonedDateTime.now())
  }

  /**
   * The when has no else, so it covers each of the three result kinds; a new kind stops this from
   * compiling.
   */
  override suspend fun taskStopped(task: JupyterExecutionTask, executorResult: JupyterTaskExecutorResult) = record(task) { pointer ->
    val status = when (executorResult) {
      is JupyterTaskExecutorResult.FinishedSuccessfully -> JupyterExecutionStatus.OK
      is JupyterTaskExecutorResult.Failed -> JupyterExecutionStatus.ERROR
      is JupyterTaskExecutorResult.Aborted -> JupyterExecutionStatus.ABORTED
    }
    cellExecutionStopped(pointer, status, ZonedDateTime.now())
  }

  private suspend fun record(task: JupyterExecutionTask, action: JupyterNotebook.(NotebookIntervalPointer) -> Unit) {
    // Tasks that are not cell tasks have no pointer, so nothing is recorded for them.
    val pointer = (task as? JupyterCellTask)?.cellPointer ?: return
    val notebook = task.notebookVirtualFile.notebookOrNull ?: return
    // The pointer is resolved to a cell inside the action, so its index matches the cells as they
    // are at that moment.
    edtWriteAction { notebook.action(pointer) }
  }
}
