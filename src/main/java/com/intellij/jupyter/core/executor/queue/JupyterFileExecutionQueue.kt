/*
 * Runs the tasks of one notebook file one at a time. submitTask puts a task into a priority queue
 * and signals a one-slot channel, and one coroutine started in init empties the queue after each
 * signal. Before each poll, prepareRunTask asks listeners whether the head task may start, and a
 * veto kills the whole queue. Every queue access locks on taskQueue itself, and currentRunningTask
 * holds the task in flight so an interrupt can wait for it. Callers get their outcome through each
 * entry's CompletableDeferred, which is completed with the task's result, Aborted or Failed.
 */
package com.intellij.jupyter.core.executor.queue

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.executor.JupyterExecutionListener
import com.intellij.jupyter.core.executor.kernel.JupyterKernelTaskExecutor
import com.intellij.jupyter.core.executor.kernel.session.JupyterRuntimeService
import com.intellij.jupyter.core.executor.task.JupyterExecutionTask
import com.intellij.jupyter.core.executor.task.JupyterTaskPurpose
import com.intellij.jupyter.core.jupyter.connections.execution.JupyterTaskExecutorResult
import com.intellij.jupyter.core.jupyter.connections.execution.settings.JupyterExecutionSettingsProvider
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.utils.launchBackground
import com.intellij.jupyter.core.jupyter.notification.JupyterNotification
import com.intellij.jupyter.core.jupyter.ui.toPresentableText
import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.project.Project
import com.intellij.util.cancelOnDispose
import java.util.PriorityQueue
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.ApiStatus

/**
 * This task queue runs submitted tasks in a separate coroutine.
 */
@ApiStatus.Internal
class JupyterFileExecutionQueue(
  val project: Project,
  val scope: CoroutineScope,
  val file: BackedNotebookVirtualFile
) : Disposable {
  /**
   * Gives each submission a rising number, so tasks of equal priority run in the order they were
   * submitted.
   */
  private val taskGenerator = AtomicInteger(0)

  /**
   * Set only while executeTask runs a task, and read by waitCancelCurrentCellExecution to find the
   * job to wait on.
   */
  private val currentRunningTask: AtomicProperty<JupyterTaskDeferred?> = AtomicProperty(null)

  /**
   * PriorityQueue is not thread-safe, so every read and write locks on this instance.
   */
  private val taskQueue = PriorityQueue<JupyterTaskDeferred>()
  /**
   * A signal only wakes the consumer. When the one slot is full, trySend fails, but a wakeup is
   * already pending and that pass empties the whole queue.
   */
  private val taskChannel = Channel<Unit>(1)

  init {
    // The job is cancelled when this queue is disposed, and closing the channel also ends
    // consumeEach.
    scope
      .launch {
        taskChannel
          .consumeEach {
            prepareRunTask()
            // prepareRunTask runs before every poll, so the veto check covers the head that is
            // about to be taken. If it kills execution, the queue is cleared and the poll returns
            // null.
            var task = pollTask()
            while (task != null) {
              executeTask(task)
              prepareRunTask()
              task = pollTask()
            }
            thisLogger().debug("Task queue became empty.")
          }
      }.cancelOnDispose(this)
  }

  /**
   * dispose cannot suspend, so cancelling the queued tasks and deleting the session happen in a
   * background coroutine.
   */
  override fun dispose() {
    taskChannel.close()
    launchBackground {
      killExecution()
    }
  }

  suspend fun submitTask(
    task: JupyterExecutionTask,
  ): CompletableDeferred<JupyterTaskExecutorResult> {
    val resultTask = JupyterTaskDeferred(
      task,
      taskNumber = taskGenerator.incrementAndGet()
    )

    synchronized(taskQueue) { taskQueue.add(resultTask) }

    thisLogger().debug("Task submitted. Task = $resultTask, queue size = ${taskQueue.size}, file = $file")
    JupyterExecutionListener.taskSubmitted(task)
    // The signal is sent after the task is queued, so a consumer woken by it always finds the
    // task.
    taskChannel.trySend(Unit)

    return resultTask.result
  }

  /**
   * Drops only queued cell executions and keeps service tasks. It then cancels the running kernel
   * task and waits for it to end.
   */
  suspend fun interruptExecution() {
    val remainingTasks = synchronized(taskQueue) { taskQueue.toList() }
    val toCancel = remainingTasks.filter { it.task.purpose == JupyterTaskPurpose.CELL_EXECUTION }

    thisLogger().debug(
      "Start interrupt execution. Clear queue of ${toCancel.size} tasks, " +
      "remaining services tasks: ${remainingTasks.size - toCancel.size}, file = $file"
    )

    // Only the tasks captured above are removed, before they are cancelled, so the consumer cannot
    // poll one of them meanwhile. Tasks submitted in the meantime stay queued.
    synchronized(taskQueue) {
      taskQueue.removeAll(toCancel.toSet())
    }

    toCancel.forEach { cancelTask(it) }

    waitCancelCurrentCellExecution()
  }

  suspend fun killExecution() {
    // The queue is read and cleared under one lock, so a task submitted meanwhile is either
    // cancelled here or stays queued.
    val remainingTasks = synchronized(taskQueue) { taskQueue.toList().also { taskQueue.clear() } }
    thisLogger().debug("Start Kill execution. Cleared queue of ${remainingTasks.size} tasks, file = $file")

    remainingTasks.forEach { cancelTask(it) }

    JupyterRuntimeService.getInstance(project)?.deleteSession(file)

    thisLogger().debug("Kill execution finished. File = $file")
  }

  fun getRemainingTasks(): List<JupyterExecutionTask> {
    // A PriorityQueue iterates in heap order, not in run order, so this list is not sorted by
    // priority.
    return synchronized(taskQueue) { taskQueue.toList() }.map { it.task }
  }

  private fun pollTask(): JupyterTaskDeferred? {
    return synchronized(taskQueue) {
      taskQueue.poll()
    }
  }

  /**
   * Runs one task on Dispatchers.Default and turns every outcome into a result. On a failed cell
   * execution it may also interrupt the rest of the queue.
   */
  private suspend fun executeTask(taskDeferred: JupyterTaskDeferred) = withContext(Dispatchers.Default) {
    currentRunningTask.set(taskDeferred)

    JupyterExecutionListener.taskStarted(taskDeferred.task)
    thisLogger().debug("Task started. Task = $taskDeferred, file = $file")

    // TimeoutCancellationException is a subclass of CancellationException. It must be caught
    // first, so a timeout is reported as Failed rather than Aborted.
    val executionResult = try {
      supervisorScope {
        executionResult(taskDeferred, this@JupyterFileExecutionQueue)
      }
    }
    catch (t: TimeoutCancellationException) {
      thisLogger().info("Task execution timeout. Task = $taskDeferred, file = $file")
      JupyterTaskExecutorResult.Failed(t.toPresentableText())
    }
    catch (e: CancellationException) {
      thisLogger().info("Task execution canceled. Task = $taskDeferred, file = $file")
      JupyterTaskExecutorResult.Aborted
    }
    catch (t: Throwable) {
      thisLogger().info("Task execution exception. Task = $taskDeferred, file = $file", t)
      JupyterNotification.showErrorDialog(project, t)
      JupyterTaskExecutorResult.Failed(t.toPresentableText())
    }

    // If cancelTask already completed the result with Aborted, this complete does nothing and
    // getCompleted returns Aborted, so listeners see the first outcome.
    taskDeferred.result.complete(executionResult)
    currentRunningTask.set(null)
    JupyterExecutionListener.taskStopped(taskDeferred.task, taskDeferred.result.getCompleted())

    when (executionResult) {
      is JupyterTaskExecutorResult.FinishedSuccessfully -> {
        thisLogger().debug("Task finished. Task = $taskDeferred, file = $file")
      }
      JupyterTaskExecutorResult.Aborted -> {
        thisLogger().debug("Task aborted. Task = $taskDeferred, file = $file")
      }
      is JupyterTaskExecutorResult.Failed -> {
        val failMessage = "Task failed. Task = $taskDeferred, file = $file, " +
                          "reason = ${executionResult.reason}"
        // Failures of service tasks are logged as warnings, and failures of cell executions only
        // at debug level.
        when (taskDeferred.task.purpose) {
          JupyterTaskPurpose.SERVICE -> thisLogger().warn(failMessage)
          else -> thisLogger().debug(failMessage)
        }
      }
    }

    when (executionResult) {
      is JupyterTaskExecutorResult.FinishedSuccessfully -> Unit
      JupyterTaskExecutorResult.Aborted -> Unit
      is JupyterTaskExecutorResult.Failed -> {
        // With stopExecutionsOnFailure set, a failed cell execution drops the queued cells that
        // follow it, while queued service tasks still run.
        val executionSettings = JupyterExecutionSettingsProvider.getSettings(project, file)
        if (executionSettings.stopExecutionsOnFailure
            && taskDeferred.task.purpose == JupyterTaskPurpose.CELL_EXECUTION) {
          interruptExecution()
        }
      }
    }
  }

  /**
   * The kernel is told to cancel first. Then, if a task is running and has a taskJob, this waits
   * for that job. Without a job it returns at once.
   */
  private suspend fun waitCancelCurrentCellExecution() {
    JupyterKernelTaskExecutor.cancelCurrentTaskExecution(project, file)

    val currentTask = currentRunningTask.get()
    if (currentTask == null) {
      return
    }

    thisLogger().debug("Start wait cancel current execution.")

    currentTask.taskJob?.await()

    thisLogger().debug("Current task is canceled.")
  }

  /**
   * Joins the task's job, if it has one, before completing the result, so callers learn of Aborted
   * only after the job has ended.
   */
  private suspend fun cancelTask(taskDeferred: JupyterTaskDeferred) {
    taskDeferred.taskJob?.cancelAndJoin()
    taskDeferred.result.complete(JupyterTaskExecutorResult.Aborted)

    thisLogger().debug("Task canceled. Task = $taskDeferred")
    JupyterExecutionListener.taskStopped(taskDeferred.task, JupyterTaskExecutorResult.Aborted)
  }

  private suspend fun prepareRunTask() {
    try {
      supervisorScope {
        // peek leaves the task in the queue, so pollTask still takes it after the check.
        val deferred = synchronized(taskQueue) { taskQueue.peek() } ?: return@supervisorScope

        val canStartTask = JupyterExecutionListener.taskWillBeStartedVetoable(deferred.task)
        thisLogger().debug("Before start task check finished. Result=$canStartTask, task = $deferred, file = $file")

        if (!canStartTask) {
          killExecution()
        }
      }
    }
    catch (t: Throwable) {
      // Errors are logged and the queue keeps running, except for throwables the platform logger
      // marks to be rethrown.
      if (Logger.shouldRethrow(t)) {
        throw t
      }
      thisLogger().error("Error in Jupyter execution queue prepareRunTask", t)
    }
  }

  /**
   * Equality of this data class compares all four fields, which removeAll in interruptExecution
   * relies on to match the captured entries.
   */
  internal data class JupyterTaskDeferred(
    val task: JupyterExecutionTask,
    val taskNumber: Int,
    val result: CompletableDeferred<JupyterTaskExecutorResult> = CompletableDeferred(),
    var taskJob: Deferred<JupyterTaskExecutorResult>? = null
  ) : Comparable<JupyterTaskDeferred> {
    /**
     * A PriorityQueue polls the smallest element first. For example, with equal priority, task 3
     * runs before task 5, and a lower priority value runs before both.
     */
    override fun compareTo(other: JupyterTaskDeferred): Int {
      val priorityComparison = task.priority.compareTo(other.task.priority)
      if (priorityComparison != 0) {
        return priorityComparison
      }
      return taskNumber.compareTo(other.taskNumber)
    }

    /**
     * taskJob is left out of the text.
     */
    override fun toString(): String {
      return "JupyterTaskDeferred(task=$task, taskNumber=$taskNumber, result=$result)"
    }
  }

  companion object {
    fun getInstance(
      project: Project,
      notebookVirtualFile: BackedNotebookVirtualFile,
    ): JupyterFileExecutionQueue? {
      // Instances come from the project's JupyterExecutionQueueStore, which returns the queue kept
      // for this file.
      return JupyterExecutionQueueStore.getInstance(project).getOrInitNotebookTaskManager(notebookVirtualFile)
    }
  }
}
