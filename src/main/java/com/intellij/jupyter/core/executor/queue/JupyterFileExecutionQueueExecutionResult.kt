/*
 * Runs a queued task's body on Dispatchers.Default and stores the resulting Deferred as the task's
 * job before awaiting it. A null result counts as FinishedSuccessfully.
 */
package com.intellij.jupyter.core.executor.queue

import com.intellij.jupyter.core.jupyter.connections.execution.JupyterTaskExecutorResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.executionResult(
  taskDeferred: JupyterFileExecutionQueue.JupyterTaskDeferred,
  queue: JupyterFileExecutionQueue,
): JupyterTaskExecutorResult {
  return async(Dispatchers.Default) {
    taskDeferred.task.doExecuteTask(queue.scope) ?: JupyterTaskExecutorResult.FinishedSuccessfully
  }.also { taskDeferred.taskJob = it }.await()
}
