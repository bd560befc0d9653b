/*
 * Turns cell pointers into tasks inside one read action, then submits them to the file's execution
 * manager in the input order. It returns one deferred per submitted task.
 */
package com.intellij.jupyter.core.executor.manager

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.executor.JupyterExecutionManager
import com.intellij.jupyter.core.executor.kernel.JupyterKernelCellTask
import com.intellij.jupyter.core.jupyter.connections.execution.JupyterTaskExecutorResult
import com.intellij.jupyter.core.jupyter.data.input.getImportFileMetadataOrDefault
import com.intellij.jupyter.core.jupyter.data.input.run.JupyterDataInputCellTask
import com.intellij.jupyter.core.jupyter.data.input.run.JupyterDataInputGenerateCodeTaskData
import com.intellij.notebooks.visualization.NotebookIntervalPointer
import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CompletableDeferred
import org.jetbrains.plugins.notebooks.psi.jupyter.nbformat.JupyterCellType

/** Queues the code and data input cells among the given ones, in order; other cells are skipped. */
object JupyterIntervalRunner {
  suspend fun runCells(project: Project,
                       cellsPointers: List<NotebookIntervalPointer>,
                       file: BackedNotebookVirtualFile): List<CompletableDeferred<JupyterTaskExecutorResult>> {
    val manager = JupyterExecutionManager.getInstance(project, file)
    // The notebook is read under a read action, while submission happens after it has ended.
    val tasks = readAction {
      cellsPointers.mapNotNull { pointer ->
        val ordinal = pointer.get()?.ordinal ?: return@mapNotNull null
        val cell = file.notebook.getCellOrNull(ordinal) ?: return@mapNotNull null
        when (cell.cellType) {
          // The source is captured now, so edits made while the task waits in the queue are not
          // run.
          JupyterCellType.CODE -> JupyterKernelCellTask(pointer, file, project, cell.source)
          JupyterCellType.DATA_INPUT ->
            JupyterDataInputCellTask(JupyterDataInputGenerateCodeTaskData(cell.getImportFileMetadataOrDefault()), file, project, pointer)
          else -> null
        }
      }
    }
    // For example, three pointers whose middle cell is markdown give two deferreds: the first and
    // third cells' tasks.
    return tasks.map { manager.submitTask(it) }
  }
}
