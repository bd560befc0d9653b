/*
 * Extension helpers on JupyterExecutionManager wrap code in a kernel task, submit it and turn the
 * awaited JupyterTaskExecutorResult into a value. The text and output helpers build a
 * JupyterKernelSilentTask and go through submitAndWaitSuccessOutput, which maps the three result
 * kinds to a success or a failure Result. submitSilentTask returns the deferred without waiting,
 * and submitAndWait runs a JupyterKernelTask with an output collector and returns the raw executor
 * result.
 */
package com.intellij.jupyter.core.executor

import com.intellij.jupyter.core.executor.exception.JupyterCellAbortException
import com.intellij.jupyter.core.executor.exception.JupyterTaskExecutionFailedException
import com.intellij.jupyter.core.executor.kernel.JupyterKernelSilentTask
import com.intellij.jupyter.core.executor.kernel.JupyterKernelTask
import com.intellij.jupyter.core.jupyter.connections.execution.JupyterTaskExecutorResult
import com.intellij.jupyter.core.jupyter.connections.execution.JupyterTaskPriority
import com.intellij.jupyter.core.jupyter.nbformat.lastTextOutput
import com.intellij.jupyter.core.jupyter.nbformat.outputs.JupyterOutputs
import com.intellij.jupyter.core.kernel.executor.JupyterExecutionOutputCollector
import com.intellij.openapi.util.NlsContexts
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.TimeoutCancellationException
import kotlin.time.Duration

suspend fun JupyterExecutionManager.submitCodeAndWaitOutputText(codeToExec: String,
                                                                priority: JupyterTaskPriority,
                                                                timeout: Duration? = null): Result<String> {
  // If the outputs hold no text, lastTextOutput yields null and the result becomes an empty
  // string; a failure passes through map unchanged.
  return submitCodeAndWaitOutput(codeToExec, priority, timeout).map { lastTextOutput(it) ?: "" }
}

suspend fun JupyterExecutionManager.submitSilentTask(codeToExec: String,
                                                     priority: JupyterTaskPriority,
                                                     timeout: Duration? = null,
                                                     @NlsContexts.ProgressTitle progressTitle: String? = null): CompletableDeferred<JupyterTaskExecutorResult> {
  val task = JupyterKernelSilentTask(codeToExec, file, project,
                                     progressTitle = progressTitle, timeout = timeout, priority = priority)
  // Returns as soon as the task is queued, so the caller must await the deferred to learn the
  // outcome.
  return submitTask(task)
}


suspend fun JupyterExecutionManager.submitCodeAndWaitOutput(codeToExec: String,
                                                            priority: JupyterTaskPriority,
                                                            timeout: Duration? = null): Result<JupyterOutputs> {
  val task = JupyterKernelSilentTask(codeToExec, file, project, timeout = timeout, priority = priority)
  return submitAndWaitSuccessOutput(task)
}

suspend fun JupyterExecutionManager.submitAndWaitSuccessOutput(task: JupyterKernelSilentTask): Result<JupyterOutputs> {
  // The task is submitted through the instance looked up for this manager's project and file.
  val manager = JupyterExecutionManager.getInstance(project, file)
  val taskResult = manager.submitTask(task)
  // Only a timeout is turned into a failed Result; any other exception from await propagates to
  // the caller.
  val result = try {
    taskResult.await()
  } catch (e: TimeoutCancellationException) {
    return Result.failure(e)
  }
  // Outputs are read from the task only after it finished successfully; a failure keeps its
  // reason, and an abort becomes JupyterCellAbortException.
  return when (result) {
    is JupyterTaskExecutorResult.FinishedSuccessfully -> Result.success(task.output)
    is JupyterTaskExecutorResult.Failed -> Result.failure(JupyterTaskExecutionFailedException(result.reason))
    is JupyterTaskExecutorResult.Aborted -> Result.failure(JupyterCellAbortException())
  }
}

suspend fun JupyterExecutionManager.submitAndWait(codeToExec: String, options: JupyterKernelTask.Options): JupyterTaskExecutorResult {
  // The collector is the task's only callback and is not read here, so only the executor result is
  // returned.
  val callback = JupyterExecutionOutputCollector()
  val task = JupyterKernelTask(codeToExec, options, listOf(callback), file, project)
  val deferred = submitTask(task)
  return deferred.await()
}
