/*
 * Three ways a task can end: success and abort carry nothing, while a failure carries a readable
 * reason.
 */
package com.intellij.jupyter.core.jupyter.connections.execution

/** How an execution task ended. */
sealed class JupyterTaskExecutorResult {
  data object FinishedSuccessfully : JupyterTaskExecutorResult()

  data class Failed(val reason: String) : JupyterTaskExecutorResult()

  data object Aborted : JupyterTaskExecutorResult()
}
