/*
 * Keeps the execution status of each cell of one notebook and shows it on that notebook's open
 * editors. The listener callbacks for submitted, started and stopped all go through update. update
 * drops non-cell tasks and tasks of other files, builds the new status from the stored one, stores
 * it, then sets it on the matching cell of every installed editor on the EDT. The project-level
 * Store holds one state per file and registers it as a listener when it creates it. install adds
 * an editor, and the editor is removed again when it is disposed.
 */
package com.intellij.jupyter.core.executor

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.executor.cell.JupyterCellTask
import com.intellij.jupyter.core.executor.task.JupyterExecutionTask
import com.intellij.jupyter.core.jupyter.connections.execution.JupyterTaskExecutorResult
import com.intellij.jupyter.core.jupyter.helper.notebookFileOrNull
import com.intellij.jupyter.core.jupyter.helper.toJupyterCell
import com.intellij.notebooks.visualization.NotebookCellInlayManager
import com.intellij.notebooks.visualization.NotebookIntervalPointer
import com.intellij.notebooks.visualization.ui.EditorCell
import com.intellij.notebooks.visualization.ui.ProgressStatus
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.util.EditorUtil
import com.intellij.openapi.project.Project
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.time.ZonedDateTime
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The execution status of each cell of one notebook (queued, running, stopped with its times and
 * count), followed from the execution queue and shown on the cells of its editors.
 */
class JupyterExecutionState private constructor(private val file: BackedNotebookVirtualFile) : JupyterExecutionListener {
  /**
   * Keyed by cell pointer, not by ordinal. Only cells that have passed through update have an
   * entry, so getProgressStatus must resolve each pointer to find an ordinal.
   */
  private val statuses = ConcurrentHashMap<NotebookIntervalPointer, EditorCell.ExecutionStatus>()
  /**
   * Copy-on-write, so update can iterate the editors on the EDT while install or editor disposal
   * changes the list.
   */
  private val editors = CopyOnWriteArrayList<Editor>()

  fun getExecutionStatus(pointer: NotebookIntervalPointer): EditorCell.ExecutionStatus? = statuses[pointer]

  /** The status of the cell at [ordinal]; null when it has not run since the notebook was opened. */
  fun getProgressStatus(ordinal: Int): ProgressStatus? = statuses.entries.firstOrNull { it.key.get()?.ordinal == ordinal }?.value?.status

  /**
   * A queued cell keeps its last execution count but loses both times, so times from an earlier
   * run are not shown.
   */
  override suspend fun taskSubmitted(task: JupyterExecutionTask) = update(task) { old ->
    EditorCell.ExecutionStatus(ProgressStatus.QUEUED, old?.count, null, null)
  }

  override suspend fun taskStarted(task: JupyterExecutionTask) = update(task) { old ->
    EditorCell.ExecutionStatus(ProgressStatus.RUNNING, old?.count, ZonedDateTime.now(), null)
  }

  /**
   * The lambda runs only after update has checked that the task is a JupyterCellTask, so the cast
   * below cannot fail.
   */
  override suspend fun taskStopped(task: JupyterExecutionTask, executorResult: JupyterTaskExecutorResult) = update(task) { old ->
    val status = when (executorResult) {
      is JupyterTaskExecutorResult.FinishedSuccessfully -> ProgressStatus.STOPPED_OK
      is JupyterTaskExecutorResult.Failed -> ProgressStatus.STOPPED_ERROR
      is JupyterTaskExecutorResult.Aborted -> ProgressStatus.CANCELLED
    }
    // Takes the count the kernel wrote into the cell. If the pointer no longer resolves or the
    // cell has no count, the old count is kept. For example, old count 3 and the run wrote 4 gives
    // 4; a deleted cell gives 3.
    val count = (task as JupyterCellTask).cellPointer.get()?.toJupyterCell(file)?.executionCount ?: old?.count
    // A task aborted while still queued has a null start time, because the queued status cleared
    // it.
    EditorCell.ExecutionStatus(status, count, old?.startTime, ZonedDateTime.now())
  }

  private suspend fun update(task: JupyterExecutionTask, newStatus: (EditorCell.ExecutionStatus?) -> EditorCell.ExecutionStatus) {
    val pointer = (task as? JupyterCellTask)?.cellPointer ?: return
    if (task.notebookVirtualFile != file) return
    // The map is written before the editors are touched, so getExecutionStatus returns the new
    // status even if no editor is installed.
    val status = newStatus(statuses[pointer])
    statuses[pointer] = status
    withContext(Dispatchers.EDT) {
      // Editors that have no inlay manager, or no cell for this pointer, are skipped.
      editors.forEach { NotebookCellInlayManager.get(it)?.getCell(pointer)?.executionStatus?.set(status) }
    }
  }

  @Service(Service.Level.PROJECT)
  class Store(private val project: Project) {
    val states = ConcurrentHashMap<BackedNotebookVirtualFile, JupyterExecutionState>()

    /**
     * computeIfAbsent creates and registers at most one state per file, even when calls race.
     */
    fun getOrCreate(file: BackedNotebookVirtualFile): JupyterExecutionState = states.computeIfAbsent(file) {
      JupyterExecutionState(it).also { state -> JupyterExecutionListener.register(project, state) }
    }
  }

  companion object {
    fun getInstance(project: Project, file: BackedNotebookVirtualFile): JupyterExecutionState = project.service<Store>().getOrCreate(file)

    /** Shows the statuses on the cells of [editor] while it is open. */
    fun install(editor: Editor) {
      val state = getJupyterExecutionState(editor) ?: return
      state.editors += editor
      // Unregisters the editor on disposal, so update stops pushing statuses to closed editors.
      EditorUtil.disposeWithEditor(editor) { state.editors -= editor }
    }

    fun getJupyterExecutionState(editor: Editor): JupyterExecutionState? {
      val project = editor.project ?: return null
      val file = editor.notebookFileOrNull ?: return null
      // The state is keyed by the execution manager's file, so every editor that resolves to that
      // manager shares one state.
      return getInstance(project, JupyterExecutionManager.getInstance(project, file).file)
    }
  }
}
