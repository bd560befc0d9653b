/*
 * Helpers that clear, copy and update notebook cell outputs and that find the editors showing a
 * notebook. Clearing works on the notebook model under a write action and matches cells to
 * document interval pointers by index. Updates pass the task's callback data for a message to the
 * caller's callback inside a write action.
 */
package com.intellij.jupyter.core.jupyter.connections.execution

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.editor.getAllIntervalPointers
import com.intellij.jupyter.core.executor.kernel.JupyterKernelTask
import com.intellij.jupyter.core.jupyter.connections.execution.callbacks.JupyterExecutionCallbackData
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessage
import com.intellij.jupyter.core.jupyter.editor.JupyterFileEditor
import com.intellij.jupyter.core.jupyter.helper.getAnyJupyterEditor
import com.intellij.jupyter.core.jupyter.nbformat.clearCellOutput
import com.intellij.notebooks.visualization.NotebookIntervalPointer
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.application.writeAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project

object JupyterCellOutputUtils {
  suspend fun clearOutputs(
    project: Project,
    file: BackedNotebookVirtualFile,
    document: Document,
  ) {
    val notebook = file.notebookOrNull ?: return
    // Cell pointers are read in the same write action that clears the outputs, then matched to
    // cells by index, so no edit can come between the two lists.
    writeAction {
      val cellPointers = getAllIntervalPointers(project, document)
      // The pointer list must be at least as long as the cell list, because a shorter list makes
      // cellPointers[i] throw.
      notebook.computeCells().forEachIndexed { i, cell ->
        val cellPointer = cellPointers[i]
        // Only cells whose type provider asks for it are cleared, and the other cells keep their
        // outputs.
        if (cell.cellTypeProvider.needToClearOutputs()) {
          clearCellOutput(notebook, cellPointer)
        }
      }
    }
  }

  /**
   * Should be executed in write action
   */
  fun clearOutput(
    notebookFile: BackedNotebookVirtualFile,
    cellPointer: NotebookIntervalPointer,
  ) {
    // Returns without doing anything when the notebook model is not loaded.
    val notebook = notebookFile.notebookOrNull ?: return
    clearCellOutput(notebook, cellPointer)
  }


  /**
   * Returns null when the cell has no outputs, and outputs without copy text are skipped, so texts
   * "a", none and "b" give "a\nb".
   */
  fun getCellOutputsTextToCopy(notebookVirtualFile: BackedNotebookVirtualFile, cellIndex: Int): String? =
    notebookVirtualFile.notebook.getCell(cellIndex).outputs?.getOutputs()
      ?.mapNotNull { it.getTextForCopy() }
      ?.joinToString(separator = "\n")


  internal fun updateCell(
    task: JupyterKernelTask,
    message: JupyterMessage,
    doUpdate: (JupyterExecutionCallbackData) -> Unit,
  ) {
    WriteAction.run<RuntimeException> { doUpdate(task.getExecutionCallbackData(message)) }
  }

  internal fun getAllEditorsByJupyterVirtualFile(
    project: Project,
    notebookVirtualFile: BackedNotebookVirtualFile,
  ): List<Editor> {
    val fileEditorManager = FileEditorManager.getInstance(project)
    // The set drops duplicate file editors first, and only Jupyter file editors contribute their
    // inner editor.
    return fileEditorManager.getAllEditors(notebookVirtualFile.originFile)
      .toMutableSet()
      .mapNotNull { it as? JupyterFileEditor }
      .map { it.editor }
      .let {
        // Any Jupyter editor found for the backing file is appended, and distinct removes it again
        // if it is already in the list.
        notebookVirtualFile.file.getAnyJupyterEditor()?.let { editor -> it + editor } ?: it
      }
      .distinct()
  }
}
