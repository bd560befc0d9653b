package com.intellij.jupyter.core.executor.kernel

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.executor.JupyterExecutionManager
import com.intellij.jupyter.core.executor.cell.JupyterCellTask
import com.intellij.jupyter.core.jupyter.connections.execution.JupyterCellOutputUtils
import com.intellij.jupyter.core.jupyter.connections.execution.JupyterTaskExecutorResult
import com.intellij.jupyter.core.kernel.executor.JupyterTaskBaseCallback
import com.intellij.jupyter.core.kernel.executor.JupyterTaskCellOutputUpdater
import com.intellij.notebooks.visualization.NotebookIntervalPointer
import com.intellij.openapi.application.edtWriteAction
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

/**
 * Runs one code cell: starts the notebook's session when there is none, clears the cell's outputs
 * and writes the kernel's outputs and execution count into the cell.
 */
open class JupyterKernelCellTask(
  override val cellPointer: NotebookIntervalPointer,
  notebookVirtualFile: BackedNotebookVirtualFile,
  project: Project,
  source: String,
  additionalCallbacks: List<JupyterTaskBaseCallback> = emptyList(),
) : JupyterKernelTask(
  source = source,
  options = Options(),
  callbacks = listOf(JupyterTaskCellOutputUpdater(project, notebookVirtualFile, cellPointer)) + additionalCallbacks,
  notebookVirtualFile = notebookVirtualFile,
  project = project,
), JupyterCellTask {
  override suspend fun doExecuteTask(scope: CoroutineScope): JupyterTaskExecutorResult {
    // project is nullable in the base task; without one nothing runs and the result is Aborted.
    val project = project ?: return JupyterTaskExecutorResult.Aborted
    // The session is obtained before clearing outputs, so a failure to start it leaves the cell's
    // old outputs in place.
    JupyterExecutionManager.getInstance(project, notebookVirtualFile).getOrCreateSession()
    // The cell cleared is the one the outputs go to (a console task writes to its console notebook).
    edtWriteAction { callbacks.filterIsInstance<JupyterTaskCellOutputUpdater>().forEach { JupyterCellOutputUtils.clearOutput(it.notebookFile, it.intervalPointer) } }
    // Here a null result from the kernel executor counts as Aborted, unlike the base rule that
    // treats null as success.
    return super.doExecuteTask(scope) ?: JupyterTaskExecutorResult.Aborted
  }
}
