/*
 * Reports statistics when a notebook execution task stops. It resolves the executed cell and logs
 * one error event per error output. It then logs one finish event that classifies the run by
 * status, output MIME type and table data type. Each event carries the cell's start and end times.
 */
package com.intellij.jupyter.core.fus

import com.intellij.jupyter.core.executor.JupyterExecutionListener
import com.intellij.jupyter.core.executor.cell.JupyterCellTask
import com.intellij.jupyter.core.executor.task.JupyterExecutionTask
import com.intellij.jupyter.core.jupyter.connections.execution.JupyterExecutionStatus
import com.intellij.jupyter.core.jupyter.connections.execution.JupyterTaskExecutorResult
import com.intellij.jupyter.core.jupyter.helper.toJupyterCell
import com.intellij.jupyter.core.jupyter.nbformat.MimeType
import com.intellij.jupyter.core.jupyter.nbformat.outputs.JupyterDisplayDataOutput
import com.intellij.jupyter.core.jupyter.nbformat.outputs.JupyterErrorOutput

internal class JupyterExecutionFusCollector : JupyterExecutionListener {
  override suspend fun taskStopped(task: JupyterExecutionTask, executorResult: JupyterTaskExecutorResult) {
    val notebookVirtualFile = task.notebookVirtualFile
    // Only a cell task whose cell pointer still resolves yields a cell; otherwise, or when the
    // cell has no outputs object, nothing is logged.
    val jupyterCell = (task as? JupyterCellTask)?.cellPointer?.get()?.toJupyterCell(notebookVirtualFile)
    jupyterCell?.outputs?.getOutputs()?.let { outputs ->
      outputs.filterIsInstance<JupyterErrorOutput>().map {
        JupyterFeaturesCollector.executionFinishError(JupyterErrorType.parse(it.ename), jupyterCell.executionStartTime, jupyterCell.executionEndTime)
      }

      val status = when (executorResult) {
        is JupyterTaskExecutorResult.FinishedSuccessfully -> JupyterExecutionStatus.OK
        is JupyterTaskExecutorResult.Failed -> JupyterExecutionStatus.ERROR
        is JupyterTaskExecutorResult.Aborted -> JupyterExecutionStatus.ABORTED
      }

      // A cell with no outputs at all is reported as MimeType.EMPTY with no table data type.
      if (outputs.isEmpty()) {
        JupyterFeaturesCollector.executionFinish(status, MimeType.EMPTY, TableDataTypeStringValueProvider.NOT_ANY, jupyterCell.executionStartTime,
                                                 jupyterCell.executionEndTime)
      }
      else {
        val displayOutputs = outputs.filterIsInstance<JupyterDisplayDataOutput>()
        if (displayOutputs.isNotEmpty()) {
          // Only the first display output is classified; any later ones are ignored.
          val data = (outputs.firstOrNull { it is JupyterDisplayDataOutput } as? JupyterDisplayDataOutput)?.data
          val jsonObject = data?.json
          val mimes = jsonObject?.properties()?.map { it.key } ?: emptyList()
          // A recognised MIME key wins; with no keys the result is EMPTY, and keys that none match
          // give UNKNOWN.
          val mime = MimeType.getFirstAcceptableMimeType(mimes) ?: if(mimes.isEmpty()) MimeType.EMPTY else MimeType.UNKNOWN
          val dsTableDataType = TableDataTypeStringValueProvider.getTableDataType(jsonObject, withConversion = true)

          JupyterFeaturesCollector.executionFinish(status, mime, dsTableDataType, jupyterCell.executionStartTime,
                                                   jupyterCell.executionEndTime)
        }
        else {
          // Outputs without any display data, such as only error outputs, are classed as plain
          // text.
          JupyterFeaturesCollector.executionFinish(status, MimeType.TEXT_PLAIN, TableDataTypeStringValueProvider.NOT_ANY, jupyterCell.executionStartTime,
                                                   jupyterCell.executionEndTime)
        }
      }
    }
  }
}
