/*
 * Runs a data input cell by turning its import metadata into kernel code. doExecuteTask aborts
 * when there is no project and lets every registered values contributor check and install
 * dependencies. It then generates the code and delegates execution to a kernel cell task on the
 * same cell pointer. generateCode resolves the file path against the notebook and asks the data
 * input utility for cell code. An unresolvable path or an unexpected result becomes an
 * error-message snippet in the notebook's language instead of an exception.
 */
package com.intellij.jupyter.core.jupyter.data.input.run

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.editor.handlers.DataInputCodeGenerationContext
import com.intellij.jupyter.core.executor.cell.JupyterCellTask
import com.intellij.jupyter.core.executor.kernel.JupyterKernelCellTask
import com.intellij.jupyter.core.executor.task.JupyterExecutionTask
import com.intellij.jupyter.core.jupyter.connections.execution.JupyterTaskExecutorResult
import com.intellij.jupyter.core.jupyter.data.input.JupyterDataInputPathWithVariableName
import com.intellij.jupyter.core.jupyter.data.input.JupyterDataInputUtil
import com.intellij.jupyter.core.jupyter.data.input.JupyterDataInputValuesContributorExtensionPoint
import com.intellij.notebooks.visualization.NotebookIntervalPointer
import com.intellij.openapi.project.Project
import java.nio.file.InvalidPathException
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.annotations.VisibleForTesting

class JupyterDataInputCellTask(
  val data: JupyterDataInputGenerateCodeTaskData,
  notebookVirtualFile: BackedNotebookVirtualFile,
  project: Project,
  override val cellPointer: NotebookIntervalPointer
) : JupyterExecutionTask(notebookVirtualFile, project), JupyterCellTask {
  override suspend fun doExecuteTask(scope: CoroutineScope): JupyterTaskExecutorResult {
    val project = project ?: return JupyterTaskExecutorResult.Aborted
    for (contributor in JupyterDataInputValuesContributorExtensionPoint.EP_NAME.extensionList) {
      contributor.checkAndInstallDependenciesBeforeExecution(project, notebookVirtualFile)
    }
    val codeToExec = generateCode()
    val task = JupyterKernelCellTask(cellPointer,notebookVirtualFile,project,codeToExec)
    return task.doExecuteTask(scope)
  }


  @VisibleForTesting
  fun generateCode(): String {
    // Unlike doExecuteTask, which aborts on a missing project, this throws IllegalStateException.
    val project = checkNotNull(project)
    val notebookLanguage = notebookVirtualFile.notebook.language
    val fileName = data.metadata.notebookRelativedFilePath

    fun errorMessage(message: String): String {
      // Throws if the factory yields no message for the notebook language.
      return checkNotNull(JupyterDataInputErrorMessageFactory.makeErrorMessage(message, notebookLanguage))
    }


    if (fileName.isNullOrBlank()) {
      return errorMessage("unknown file '$fileName'")
    }
    // An InvalidPathException from either the notebook path conversion or getFilePath is turned
    // into the same unknown-file message.
    val filePath = try {
      val notebookPath = notebookVirtualFile.file.toNioPath()
      data.metadata.getFilePath(notebookPath) ?: return errorMessage("unknown file '$fileName'")
    }
    catch (e: InvalidPathException) {
      return errorMessage("unknown file '$fileName'")
    }

    val cells = JupyterDataInputUtil.generateCells(
      notebookVirtualFile = notebookVirtualFile,
      project = project,
      importFiles = listOf(JupyterDataInputPathWithVariableName(
        filePath = filePath,
        variableName = data.metadata.variableName
      )),
      codeGenerationContext = DataInputCodeGenerationContext.FOR_EXECUTION
    )

    // Exactly one generated cell is expected for the single import file; zero results, or for
    // example two, both fall back to the error message.
    return cells.singleOrNull() ?: errorMessage("unknown file '$fileName'")
  }

}
