/*
 * Runs code on a kernel with silent-execution options and collects what it produces, optionally
 * under a timeout and a cancellable background progress bar. The output collector always sits
 * first in the callback list, and the output property reads from it. After each run, whether it
 * finishes or throws, every callback is disposed. On failure, an error message found in the
 * collected output replaces the executor's own reason.
 */
package com.intellij.jupyter.core.executor.kernel

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.jupyter.connections.execution.JupyterTaskExecutorResult
import com.intellij.jupyter.core.jupyter.connections.execution.JupyterTaskPriority
import com.intellij.jupyter.core.jupyter.nbformat.errorMessage
import com.intellij.jupyter.core.jupyter.nbformat.outputs.JupyterOutputs
import com.intellij.jupyter.core.kernel.executor.JupyterExecutionOutputCollector
import com.intellij.jupyter.core.kernel.executor.JupyterTaskBaseCallback
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.NlsContexts
import com.intellij.platform.ide.progress.withBackgroundProgress

import kotlin.time.Duration

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

open class JupyterKernelSilentTask(
  source: String,
  notebookVirtualFile: BackedNotebookVirtualFile,
  project: Project,
  additionalCallbacks: List<JupyterTaskBaseCallback> = emptyList(),
  @NlsContexts.ProgressTitle
  val progressTitle: String? = null,
  val timeout: Duration? = null,
  priority: JupyterTaskPriority = JupyterTaskPriority.HIGH,
) : JupyterKernelTask(
  source = source,
  options = Options.silentExecution(priority),
  callbacks = listOf(JupyterExecutionOutputCollector()) + additionalCallbacks,
  notebookVirtualFile = notebookVirtualFile,
  project = project
) {

  private val callback: JupyterExecutionOutputCollector
    get() = callbacks.first() as JupyterExecutionOutputCollector

  val output: JupyterOutputs
    get() = callback.output

  override suspend fun doExecuteTask(scope: CoroutineScope): JupyterTaskExecutorResult? {
    try {
      // A null timeout runs without a limit, and any other value wraps the whole run, progress bar
      // included, in withTimeout.
      val result = if (timeout == null)
        doExecuteWithProgressIfNeeded(scope)
      else {
        try {
          withTimeout(timeout) {
            doExecuteWithProgressIfNeeded(scope)
          }
        }
        catch (t: TimeoutCancellationException) {
          // On timeout the current kernel execution for this file is cancelled before the
          // exception is rethrown to the caller.
          JupyterKernelTaskExecutor.cancelCurrentTaskExecution(project!!, notebookVirtualFile)
          throw t
        }
      }

      // transform failure result with more precise message
      return when (result) {
        is JupyterTaskExecutorResult.Failed -> {
          // If the output has no error message, the executor's original reason is kept.
          val failureReason = output.errorMessage() ?: result.reason
          JupyterTaskExecutorResult.Failed(failureReason)
        }
        else -> result
      }
    }
    finally {
      // This also disposes the additional callbacks passed in, so they cannot be reused for
      // another task.
      callbacks.forEach { Disposer.dispose(it) }
    }
  }

  private suspend fun doExecuteWithProgressIfNeeded(scope: CoroutineScope): JupyterTaskExecutorResult? {
    // With no title the task runs directly, without a progress bar.
    val title = progressTitle ?: return super.doExecuteTask(scope)
    // With a title but no project the task is not run at all and reports Aborted.
    val project = this.project ?: return JupyterTaskExecutorResult.Aborted

    return withBackgroundProgress(project, title, cancellable = true) {
        super.doExecuteTask(scope)
    }
  }
}
