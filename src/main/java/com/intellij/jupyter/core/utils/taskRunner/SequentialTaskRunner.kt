package com.intellij.jupyter.core.utils.taskRunner

import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.thisLogger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

/**
 * Simple task executor that runs tasks in sequence
 * Task runs right after start in IMMEDIATELY mode, then repeats after the specified interval
 * The interval is counted from the completion of the previous execution
 */
class SequentialTaskRunner(
  private val config: TaskRunnerConfig,
  private val taskName: String,
  private val scope: CoroutineScope,
  private val taskFunction: suspend () -> Unit
) : Disposable{
  private var job: Job? = null

  /**
   * Starts task execution loop
   */
  fun start(startMode: StartMode = StartMode.IMMEDIATELY) = synchronized(this) {
    // Cancels any running loop first, so calling start twice never leaves two loops running the
    // task concurrently.
    stop()

    // Check if coroutine can be started
    if (job?.isActive != true) {
      job = scope.launch {
        if (startMode == StartMode.IMMEDIATELY) {
          executeTask()
        }
        while (isActive) {
          // The delay starts after executeTask returns, so with 5000 ms interval and a 2000 ms
          // run, starts are about 7000 ms apart.
          delay(config.intervalTimeoutMs)
          executeTask()
        }
      }
    }
  }

  /**
   * Stops task execution loop
   */
  fun stop() = synchronized(this) {
    job?.cancel()
    job = null
  }

  override fun dispose() = stop()

  private suspend fun executeTask() {
    try {
      withTimeout(config.taskTimeoutMs) {
        taskFunction()
      }
    }
    catch (e: TimeoutCancellationException) {
      // A timeout is logged and swallowed so the loop keeps going; it must be caught before
      // CancellationException, which it extends.
      thisLogger().warn("$taskName: Task timed out after ${config.taskTimeoutMs}ms")
    }
    catch (e: CancellationException) {
      thisLogger().debug("$taskName: Task was cancelled")
      // Rethrown so that stop or scope cancellation actually ends the loop instead of being
      // treated as a task failure.
      throw e
    }
    catch (e: Exception) {
      // Other failures are logged but do not stop later runs.
      thisLogger().error("$taskName: Task failed", e)
    }
  }
}
