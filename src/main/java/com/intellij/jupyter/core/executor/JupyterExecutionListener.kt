/*
 * Defines callbacks for the lifecycle of notebook execution tasks and kernel sessions, with no-op
 * defaults so a listener overrides only what it needs. The companion object sends each event to
 * listeners from the extension point and to listeners registered at runtime through the registry
 * service. Each notification runs every listener as its own coroutine on the default dispatcher,
 * so listeners may run concurrently, and a failing listener is logged without stopping the others.
 * The start check works differently: it asks listeners one at a time, and any of them can block
 * the task.
 */
package com.intellij.jupyter.core.executor

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.executor.task.JupyterExecutionTask
import com.intellij.jupyter.core.jupyter.connections.execution.JupyterTaskExecutorResult
import com.intellij.jupyter.core.jupyter.connections.execution.core.JupyterNotebookSession
import com.intellij.jupyter.core.jupyter.nbformat.metadata.JupyterCellExecutionTimeRecorder
import com.intellij.jupyter.core.jupyter.notification.JupyterNotification
import com.intellij.jupyter.core.jupyter.utils.JupyterSuspendDisposer
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.extensions.ExtensionPointName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

interface JupyterExecutionListener {
  suspend fun taskSubmitted(task: JupyterExecutionTask) {}

  /**
   * Invoked when the task is starting.
   * If any of the listeners return false, then the task should not be started.
   */
  suspend fun taskWillBeStarted(task: JupyterExecutionTask): Boolean = true

  suspend fun taskStarted(task: JupyterExecutionTask) {}

  suspend fun taskStopped(task: JupyterExecutionTask, executorResult: JupyterTaskExecutorResult) {}

  suspend fun sessionCreated(session: JupyterNotebookSession) {}

  suspend fun sessionWillTerminate(notebookFile: BackedNotebookVirtualFile) {}

  suspend fun sessionDeleted(session: JupyterNotebookSession) {}

  companion object {
    private val EP_NAME = ExtensionPointName.create<JupyterExecutionListener>("com.intellij.jupyter.core.jupyterRuntimeListener")

    fun register(disposable: Disposable, listener: JupyterExecutionListener) {
      service<JupyterRuntimeListenerRegistry>().registryListener(disposable, listener)
    }

    suspend fun taskSubmitted(task: JupyterExecutionTask) {
      notifyListeners { taskSubmitted(task) }
    }

    /**
     * Listeners are asked in list order, and all stops at the first false, so later listeners are
     * not consulted. Any thrown error that Logger.shouldRethrow does not select is shown to the
     * user in a dialog and also blocks the task by returning false.
     */
    suspend fun taskWillBeStartedVetoable(task: JupyterExecutionTask): Boolean {
      try {
        return supervisorScope {
          listeners.all { listener -> listener.taskWillBeStarted(task) }
        }
      }
      catch (t: Throwable) {
        if (Logger.shouldRethrow(t)) {
          throw t
        }
        JupyterNotification.showErrorDialog(task.project, t)
        return false
      }
    }

    suspend fun taskStarted(task: JupyterExecutionTask) {
      // The timing recorder is called directly and before any listener, so an error it throws
      // reaches the caller instead of being logged.
      JupyterCellExecutionTimeRecorder.taskStarted(task)
      notifyListeners { taskStarted(task) }
    }

    suspend fun taskStopped(task: JupyterExecutionTask, executorResult: JupyterTaskExecutorResult) {
      JupyterCellExecutionTimeRecorder.taskStopped(task, executorResult)
      notifyListeners { taskStopped(task, executorResult) }
    }

    suspend fun sessionCreated(session: JupyterNotebookSession) {
      notifyListeners { sessionCreated(session) }
    }

    suspend fun sessionWillTerminate(notebookFile: BackedNotebookVirtualFile) {
      notifyListeners { sessionWillTerminate(notebookFile) }
    }

    suspend fun sessionDeleted(session: JupyterNotebookSession) {
      // Deletions that happen while the project is closing are not reported to listeners.
      if (with(JupyterSuspendDisposer) { session.project.isProjectClosing() }) return
      notifyListeners { sessionDeleted(session) }
    }

    /**
     * Rebuilt on every read, so it reflects the registrations at the moment of each event;
     * extension point listeners come before registered ones.
     */
    private val listeners: List<JupyterExecutionListener>
      get() = EP_NAME.extensionList + service<JupyterRuntimeListenerRegistry>().listeners

    /**
     * supervisorScope returns only after every launched listener finishes, and a failure in one
     * child does not cancel its siblings. Cancellation is rethrown so that cancelling the caller
     * still stops the listeners.
     */
    private suspend fun <T> notifyListeners(action: suspend JupyterExecutionListener.() -> T): Unit = withContext(Dispatchers.Default) {
      supervisorScope {
        listeners.forEach { listener ->
          launch {
            try {
              listener.action()
            }
            catch (e: CancellationException) {
              throw e
            }
            catch (t: Throwable) {
              logger<CoroutineScope>().error("Error occurred during notifying listener $listener", t)
            }
          }
        }
      }
    }
  }
}
