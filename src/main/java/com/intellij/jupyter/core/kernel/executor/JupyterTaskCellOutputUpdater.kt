/*
 * Applies kernel messages for a single notebook cell to that cell's outputs and execution count.
 * Output and display messages share one path that appends to the outputs inside an EDT write
 * action, blocking the calling thread until the action finishes. A clear_output either empties the
 * outputs right away or, when it asks to wait, sets a flag so the next output starts a fresh
 * outputs object. Execute replies, and outputs that carry an execution count, set the cell's count
 * and notify execution-info listeners.
 */
package com.intellij.jupyter.core.kernel.executor

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.jupyter.connections.execution.executionCount
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterClearOutputMessage
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessage
import com.intellij.jupyter.core.jupyter.helper.toJupyterCell
import com.intellij.jupyter.core.jupyter.nbformat.JupyterCell
import com.intellij.jupyter.core.jupyter.nbformat.executionInfoUpdated
import com.intellij.jupyter.core.jupyter.nbformat.outputUpdated
import com.intellij.jupyter.core.jupyter.nbformat.outputs.JupyterOutputsBase
import com.intellij.jupyter.core.jupyter.nbformat.schema.v4.V4JupyterOutputSchema
import com.intellij.notebooks.visualization.NotebookIntervalPointer
import com.intellij.openapi.application.edtWriteAction
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.progress.runBlockingMaybeCancellable
import com.intellij.openapi.project.Project
import java.util.concurrent.atomic.AtomicBoolean

class JupyterTaskCellOutputUpdater(
  val project: Project,
  val notebookFile: BackedNotebookVirtualFile,
  val intervalPointer: NotebookIntervalPointer,
) : JupyterTaskBaseCallback() {
  // Set by a clear_output with wait=true; the next output then replaces the existing ones.
  private var waitClearOutput = AtomicBoolean(false)

  /**
   * Resolved anew on each read, so it reflects the pointer's current interval and is null when the
   * pointer yields none.
   */
  private val jupyterCell: JupyterCell?
    get() = intervalPointer.get()?.toJupyterCell(notebookFile)

  override fun onUpdateOutput(message: JupyterMessage) {
    updateCellOutput(message)
  }

  override fun onDisplayData(message: JupyterMessage) {
    updateCellOutput(message)
  }

  override fun onClearOutput(message: JupyterMessage) {
    thisLogger().debug("Clear output received")
    val clearOutputMessage = JupyterClearOutputMessage(message)
    val wait = clearOutputMessage.wait
    // With wait=true the old outputs stay visible until the next output arrives and replaces them.
    if (wait) {
      waitClearOutput.set(true)
    }
    else {
      runBlockingMaybeCancellable {
        edtWriteAction {
          jupyterCell?.outputs = null
        }
      }
    }
  }

  override fun onExecuteReply(message: JupyterMessage) {
    // Replies without an execution count change nothing.
    val executionCount = message.executionCount ?: return

    runBlockingMaybeCancellable {
      edtWriteAction {
        // Resolving inside the write action skips a cell whose pointer no longer yields an
        // interval.
        val jupyterCell = jupyterCell ?: return@edtWriteAction
        thisLogger().debug("Execution reply received. execution count: $executionCount")
        jupyterCell.executionCount = executionCount
        notebookFile.notebookOrNull?.let { it.executionInfoUpdated(intervalPointer) }
      }
    }
  }

  private fun updateCellOutput(message: JupyterMessage) {
    thisLogger().debug("Receive update cell output: ${message.messageContent}")
    val jupyterCell = jupyterCell ?: return
    val notebook = notebookFile.notebook

    runBlockingMaybeCancellable {
      edtWriteAction {
        // compareAndSet reads and resets the flag in one step, so only the first output after a
        // waiting clear_output replaces the old ones: clear(wait) then two outputs gives a new
        // object holding both.
        val shouldRewriteOutput = waitClearOutput.compareAndSet(true, false)
        val outputs = if (shouldRewriteOutput || jupyterCell.outputs == null) {
          JupyterOutputsBase(
            schema = V4JupyterOutputSchema
          ).also {
            jupyterCell.outputs = it
            // Listeners see the empty replacement first, then are notified again once the message
            // is added.
            notebook.outputUpdated(intervalPointer)
          }
        }
        else jupyterCell.outputs

        jupyterCell.outputs = outputs
        jupyterCell.outputs?.update(message)
        val executionCount = message.executionCount
        notebook.outputUpdated(intervalPointer)

        // Outputs without an execution count leave the cell's count as it was.
        if (executionCount != null){
          jupyterCell.executionCount = executionCount
          notebook.executionInfoUpdated(intervalPointer)
        }
      }
    }
  }
}
