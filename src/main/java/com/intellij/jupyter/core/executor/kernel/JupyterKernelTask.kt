/*
 * Describes source text sent to a notebook's kernel. Options set the priority and purpose that the
 * execution queue reads through this task. The actual sending is delegated to
 * JupyterKernelTaskExecutor, which receives the whole task.
 */
package com.intellij.jupyter.core.executor.kernel

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.executor.task.JupyterExecutionTask
import com.intellij.jupyter.core.executor.task.JupyterTaskPurpose
import com.intellij.jupyter.core.jupyter.connections.execution.JupyterTaskExecutorResult
import com.intellij.jupyter.core.jupyter.connections.execution.JupyterTaskPriority
import com.intellij.jupyter.core.jupyter.connections.execution.callbacks.JupyterExecutionCallbackData
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessage
import com.intellij.jupyter.core.kernel.executor.JupyterTaskBaseCallback
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

/** Sends [source] to the notebook's kernel; [callbacks] receive the kernel's answers. */
open class JupyterKernelTask(
  val source: String,
  val options: Options,
  callbacks: List<JupyterTaskBaseCallback>,
  notebookVirtualFile: BackedNotebookVirtualFile,
  project: Project?,
) : JupyterExecutionTask(notebookVirtualFile, project) {
  /**
   * Open so a subclass can supply another list. JupyterKernelCellTask reads it to find the output
   * updaters whose cells it clears.
   */
  open val callbacks: List<JupyterTaskBaseCallback> = callbacks

  override val purpose: JupyterTaskPurpose get() = options.purpose

  override val priority: JupyterTaskPriority get() = options.priority

  /**
   * May return null; JupyterKernelCellTask turns a null from here into Aborted.
   */
  override suspend fun doExecuteTask(scope: CoroutineScope): JupyterTaskExecutorResult? = JupyterKernelTaskExecutor.execute(scope, this)

  fun getExecutionCallbackData(message: JupyterMessage): JupyterExecutionCallbackData = JupyterExecutionCallbackData(this, message)

  /**
   * Shows at most the first 40 characters of the source, for example JupyterKernelTask(print(1)).
   */
  override fun toString(): String = "${javaClass.simpleName}(${source.take(40)})"

  /**
   * [silent] asks the kernel not to broadcast nor count the run; with [ignoreOutput] only the task's own
   * callbacks get the kernel's messages.
   */
  data class Options(
    val silent: Boolean = false,
    val ignoreOutput: Boolean = false,
    val priority: JupyterTaskPriority = JupyterTaskPriority.NORMAL,
    val purpose: JupyterTaskPurpose = JupyterTaskPurpose.CELL_EXECUTION,
  ) {
    companion object {
      /**
       * Options for service work: silent, with output only for the task's own callbacks. Its
       * SERVICE purpose also keeps the task when cell tasks are cancelled.
       */
      fun silentExecution(priority: JupyterTaskPriority): Options =
        Options(silent = true, ignoreOutput = true, priority = priority, purpose = JupyterTaskPurpose.SERVICE)
    }
  }
}
