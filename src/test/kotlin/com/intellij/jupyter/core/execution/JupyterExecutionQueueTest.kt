/*
 * Tests the per-file execution queue without a kernel. Task subclasses JupyterExecutionTask: it
 * records its name in started, then suspends on an optional gate, so the test decides when and how
 * a running task ends. withQueue opens a one-cell notebook, fetches the queue for its backing
 * file, and runs the test body in runBlocking. until waits by suspending, so coroutines launched
 * in that scope keep running while the test waits.
 */
package com.intellij.jupyter.core.execution

import com.intellij.jupyter.core.NotebookFixture
import com.intellij.jupyter.core.NotebookFixture.Companion.notebook
import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.executor.queue.JupyterFileExecutionQueue
import com.intellij.jupyter.core.jupyter.connections.exceptions.JupyterExecutionException
import com.intellij.jupyter.core.executor.task.JupyterExecutionTask
import com.intellij.jupyter.core.executor.task.JupyterTaskPurpose
import com.intellij.jupyter.core.jupyter.connections.execution.JupyterTaskExecutorResult
import com.intellij.jupyter.core.jupyter.connections.execution.JupyterTaskPriority
import com.intellij.openapi.ui.DialogAnswers
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList

/** The rules of a notebook's execution queue, with tasks that need no kernel. */
class JupyterExecutionQueueTest {
  @TempDir
  lateinit var dir: Path

  /**
   * Written by tasks running under the queue and read by the test. The list order is the order in
   * which tasks started.
   */
  private val started = CopyOnWriteArrayList<String>()

  /**
   * Without a gate the task returns null at once. The tests expect the queue to report such a task
   * as FinishedSuccessfully.
   */
  private inner class Task(file: BackedNotebookVirtualFile, val name: String,
                           override val priority: JupyterTaskPriority = JupyterTaskPriority.NORMAL,
                           override val purpose: JupyterTaskPurpose = JupyterTaskPurpose.CELL_EXECUTION,
                           val gate: CompletableDeferred<JupyterTaskExecutorResult?>? = null) : JupyterExecutionTask(file, null) {
    override suspend fun doExecuteTask(scope: CoroutineScope): JupyterTaskExecutorResult? {
      started += name
      return gate?.await()
    }
  }

  private fun withQueue(block: suspend CoroutineScope.(JupyterFileExecutionQueue, BackedNotebookVirtualFile) -> Unit) =
    NotebookFixture(dir, "nb.ipynb", notebook("python", "code" to "1")).use { f ->
      val file = BackedNotebookVirtualFile.takeBackend(f.file)
      runBlocking { block(JupyterFileExecutionQueue.getInstance(f.project, file)!!, file) }
    }

  /**
   * Uses delay rather than sleep, so coroutines launched in the same runBlocking scope, such as
   * the interrupt in the second test, can progress during the wait.
   */
  private suspend fun until(check: () -> Boolean) {
    repeat(1200) { if (check()) return; delay(100) }
    error("timed out")
  }

  private suspend fun untilStarted(name: String) = until { name in started }

  @Test
  fun `queued tasks run by priority, equal priorities in submission order`() = withQueue { queue, file ->
    val gate = CompletableDeferred<JupyterTaskExecutorResult?>()
    // This task holds the queue until its gate completes, so all four later tasks are waiting
    // before any is picked.
    val first = queue.submitTask(Task(file, "running", gate = gate))
    untilStarted("running")
    val rest = listOf(Task(file, "low", JupyterTaskPriority.LOW), Task(file, "normal 1"), Task(file, "high", JupyterTaskPriority.HIGH),
                      Task(file, "normal 2")).map { queue.submitTask(it) }
    gate.complete(null)
    (rest + first).forEach { assertEquals(JupyterTaskExecutorResult.FinishedSuccessfully, it.await()) }
    // HIGH runs first, then the two NORMAL tasks in submission order, then LOW.
    assertEquals(listOf("running", "high", "normal 1", "normal 2", "low"), started)
  }

  @Test
  fun `a failed cell cancels the queued cells but not service tasks, an interrupt aborts the queue and waits for the running task`() = withQueue { queue, file ->
    val failing = CompletableDeferred<JupyterTaskExecutorResult?>()
    val failed = queue.submitTask(Task(file, "failing", gate = failing))
    untilStarted("failing")
    val cell = queue.submitTask(Task(file, "cell"))
    val service = queue.submitTask(Task(file, "service", purpose = JupyterTaskPurpose.SERVICE))
    // A Failed result from a running cell task aborts the queued cell task. The SERVICE task still
    // runs.
    failing.complete(JupyterTaskExecutorResult.Failed("boom"))
    assertEquals(JupyterTaskExecutorResult.Failed("boom"), failed.await())
    assertEquals(JupyterTaskExecutorResult.Aborted, cell.await())
    assertEquals(JupyterTaskExecutorResult.FinishedSuccessfully, service.await())

    val running = CompletableDeferred<JupyterTaskExecutorResult?>()
    val runningResult = queue.submitTask(Task(file, "running", gate = running))
    untilStarted("running")
    val queued = queue.submitTask(Task(file, "queued"))
    // interruptExecution suspends until the running task ends, so it is launched separately. The
    // test then checks that it has not completed while the gate is still open.
    val interrupt = launch { queue.interruptExecution() }
    assertEquals(JupyterTaskExecutorResult.Aborted, queued.await())
    // The queued task is removed at once, while the running one still blocks the interrupt.
    until { queue.getRemainingTasks().isEmpty() }
    assertFalse(interrupt.isCompleted)
    running.complete(null)
    interrupt.join()
    assertEquals(JupyterTaskExecutorResult.FinishedSuccessfully, runningResult.await())
    // "cell" and "queued" were aborted before starting, so they never appear.
    assertEquals(listOf("failing", "service", "running"), started)
  }

  @Test
  fun `a task's execution error shows the exception dialog, whose settings button opens the Jupyter settings`() = withQueue { queue, file ->
    DialogAnswers.add("Jupyter Settings")
    // Awaiting an exceptionally completed deferred throws the JupyterExecutionException inside
    // doExecuteTask. The queue reports that as Failed with the exception's message.
    val failing = CompletableDeferred<JupyterTaskExecutorResult?>().apply { completeExceptionally(JupyterExecutionException("boom", null)) }
    assertEquals(JupyterTaskExecutorResult.Failed("boom"), queue.submitTask(Task(file, "failing", gate = failing)).await())
    // The last two dialogs shown are the error dialog and then the settings opened by its button.
    assertEquals(listOf("Jupyter: boom", "Settings: Jupyter"), DialogAnswers.shownTexts().takeLast(2))
  }
}
