/*
 * Turns the two end-of-execution signals from a Jupyter kernel, an idle or error status message
 * and the execute reply, into one result held in a CompletableDeferred. Each signal is recorded
 * under the instance lock and then re-evaluated. Once both have arrived, the reply's outcome
 * completes the result. If only one has arrived, a single timer in taskScope waits three seconds
 * and then completes with whatever is known. Completing the result disposes the callback, which
 * cancels taskScope and with it any pending timer.
 */
package com.intellij.jupyter.core.kernel.executor

import com.intellij.jupyter.core.jupyter.connections.execution.JupyterExecutionStatus
import com.intellij.jupyter.core.jupyter.connections.execution.JupyterTaskExecutorResult
import com.intellij.jupyter.core.jupyter.connections.execution.core.JupyterExecutionCallback
import com.intellij.jupyter.core.jupyter.connections.execution.getSafeExecutionStatus
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterKernelState
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessage
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterStatusMessage
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.util.Disposer
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class JupyterFinishKernelExecutionCallback(
  private val taskScope: CoroutineScope,
) : JupyterExecutionCallback {
  /**
   * Every completion path (both signals, the timer or dispose) ends in disposal here; later
   * complete calls return false and keep the first value.
   */
  val result = CompletableDeferred<JupyterTaskExecutorResult>().also {
    it.invokeOnCompletion {
      Disposer.dispose(this)
    }
  }

  /**
   * Non-null from the first partial update onward, so at most one timer is launched per callback.
   */
  private var pendingFinishTimer: Job? = null

  private data class FinishState(
    val kernelState: JupyterKernelState?,
    val executionStatus: JupyterExecutionStatus?,
  ) {
    /**
     * Outcome of the execute reply; a missing or unmatched status gives null, meaning no usable
     * reply has been seen.
     */
    val taskExecutorResult: JupyterTaskExecutorResult? = when (executionStatus) {
      JupyterExecutionStatus.OK -> JupyterTaskExecutorResult.FinishedSuccessfully
      JupyterExecutionStatus.ERROR -> JupyterTaskExecutorResult.Failed("Execution failed with status: $executionStatus")
      JupyterExecutionStatus.ABORTED -> JupyterTaskExecutorResult.Aborted
      else -> null
    }

    /**
     * Only IDLE and ERROR count as a finished kernel; STARTING and BUSY stay null.
     */
    val kernelResult: JupyterTaskExecutorResult? = when (kernelState) {
      null, JupyterKernelState.STARTING -> null
      JupyterKernelState.BUSY -> null
      JupyterKernelState.IDLE -> JupyterTaskExecutorResult.FinishedSuccessfully
      JupyterKernelState.ERROR -> JupyterTaskExecutorResult.Failed("Kernel execution failed with status: $kernelState")
    }

    val isBothStatusReceived: Boolean
      get() = taskExecutorResult != null && kernelResult != null
  }

  private var resultState: FinishState = FinishState(null, null)

  override fun dispose() {
    taskScope.cancel()
    // If the timer or both signals already set a result, the Aborted outcome is skipped.
    if (result.isCompleted) return
    result.complete(JupyterTaskExecutorResult.Aborted)
  }

  override fun onStatus(message: JupyterStatusMessage) {
    when (message.executionState) {
      JupyterKernelState.IDLE,
      JupyterKernelState.ERROR,
        -> synchronized(this) {
        resultState = resultState.copy(kernelState = message.executionState)
        onFinishStateUpdate()
      }
      // These states never reach the finish logic, so a busy status neither starts the timer nor
      // records anything.
      JupyterKernelState.STARTING,
      JupyterKernelState.BUSY,
        -> Unit
    }
  }

  override fun onExecuteReply(message: JupyterMessage) {
    // A reply without a readable status is treated as ERROR, so it still counts as received.
    val executionStatus = message.getSafeExecutionStatus() ?: JupyterExecutionStatus.ERROR
    synchronized(this) {
      resultState = resultState.copy(executionStatus = executionStatus)
      onFinishStateUpdate()
    }
  }

  private fun onFinishStateUpdate() {
    if (resultState.isBothStatusReceived) {
      // The reply decides the outcome: kernel ERROR followed by reply OK gives
      // FinishedSuccessfully.
      val result = resultState.taskExecutorResult!!
      pendingFinishTimer?.cancel()
      thisLogger().debug("Finish state update received. Set finish result: $result")
      this.result.complete(result)
      return
    }

    if (pendingFinishTimer != null) return

    pendingFinishTimer = taskScope.launch {
      thisLogger().debug("Waiting for finish state update, execution status: ${resultState.executionStatus}, kernel state: ${resultState.kernelState}")
      delay(WAIT_FOR_EXECUTE_REPLY_TIMEOUT)
      thisLogger().debug("No finish update available. Set error finish ${resultState.executionStatus}, kernel state: ${resultState.kernelState}")

      // Qualified so the lock is the callback itself, the same monitor that onStatus and
      // onExecuteReply hold.
      val isBothStatusReceived = synchronized(this@JupyterFinishKernelExecutionCallback) {
        resultState.isBothStatusReceived
      }
      val result = if (!isBothStatusReceived) {
        // Here we can't be sure that the execution is finished, but we can guess that it is finished by status idle or error
        thisLogger().warn("Finish state update timeout. Execution ${resultState.executionStatus}, kernel state: ${resultState.kernelState}")
        // With only one signal, the reply is preferred; kernel IDLE with no reply yields
        // FinishedSuccessfully.
        resultState.taskExecutorResult ?: resultState.kernelResult
      }
      else {
        resultState.taskExecutorResult
      }

      // Neither recorded value maps to a result, so the timeout is reported as Failed with both
      // raw values.
      if (result == null) {
        this@JupyterFinishKernelExecutionCallback.result.complete(JupyterTaskExecutorResult.Failed("Execution failed with status: ${resultState.executionStatus} and kernel state: ${resultState.kernelState}"))
      }
      else {
        this@JupyterFinishKernelExecutionCallback.result.complete(result)
      }
    }
  }

  companion object {
    /**
     * Milliseconds, as passed to delay.
     */
    private const val WAIT_FOR_EXECUTE_REPLY_TIMEOUT = 3000L
  }
}
