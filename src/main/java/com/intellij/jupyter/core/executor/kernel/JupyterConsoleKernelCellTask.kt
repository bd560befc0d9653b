/*
 * Runs a kernel cell task for a console notebook: by default the source comes from the console
 * notebook's cell at the pointer's ordinal, and the output updater is bound to the console file
 * rather than the original notebook file.
 */
package com.intellij.jupyter.core.executor.kernel

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.kernel.executor.JupyterTaskBaseCallback
import com.intellij.jupyter.core.kernel.executor.JupyterTaskCellOutputUpdater
import com.intellij.notebooks.visualization.NotebookIntervalPointer
import com.intellij.openapi.project.Project

internal class JupyterConsoleKernelCellTask(
  cellPointer: NotebookIntervalPointer,
  originalNotebookFile: BackedNotebookVirtualFile,
  val consoleNotebookFile: BackedNotebookVirtualFile,
  project: Project,
  source: String = consoleNotebookFile.notebook.getCell(cellPointer.get()!!.ordinal).source,
  additionalCallbacks: List<JupyterTaskBaseCallback> = emptyList(),
) : JupyterKernelCellTask(cellPointer, originalNotebookFile, project, source, additionalCallbacks) {

  /**
   * The console-bound updater comes first, and every JupyterTaskCellOutputUpdater inherited from
   * the base task is dropped, so the console file's updater is the only one of that type left.
   */
  override val callbacks: List<JupyterTaskBaseCallback> = listOf(
    JupyterTaskCellOutputUpdater(
      project = project,
      notebookFile = consoleNotebookFile,
      intervalPointer = cellPointer
    )
  ) + super.callbacks.filter { it !is JupyterTaskCellOutputUpdater }
}
