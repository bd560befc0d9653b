/*
 * Gives one notebook a single entry point to run cells, submit tasks, stop execution and reach its
 * kernel session. Each call looks up the file's execution queue or the project's runtime service
 * again and hands the work to it, running suspend calls on Dispatchers.Default. getInstance builds
 * a new manager on every call, so a manager keeps nothing beyond the project, the resolved
 * original file and the scope read when it was built.
 */
package com.intellij.jupyter.core.executor

import com.intellij.jupyter.core.console.JupyterConsoleUtil
import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.executor.kernel.session.JupyterRuntimeService
import com.intellij.jupyter.core.executor.manager.JupyterIntervalRunner
import com.intellij.jupyter.core.executor.queue.JupyterFileExecutionQueue
import com.intellij.jupyter.core.executor.task.JupyterExecutionTask
import com.intellij.jupyter.core.jupyter.actions.utils.JupyterDebugger
import com.intellij.jupyter.core.jupyter.connections.execution.JupyterTaskExecutorResult
import com.intellij.jupyter.core.jupyter.connections.execution.core.JupyterNotebookSession
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterKernelState
import com.intellij.notebooks.visualization.NotebookIntervalPointer
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class JupyterExecutionManager private constructor(val project: Project, val file: BackedNotebookVirtualFile) {
  companion object {
    // The manager always works on the original notebook file, so a console file shares its notebook's session.
    fun getInstance(project: Project, notebookFile: BackedNotebookVirtualFile): JupyterExecutionManager {
      val originalFile = JupyterConsoleUtil.getOriginal(notebookFile.file)
      return JupyterExecutionManager(project, originalFile)
    }

    fun getInstance(project: Project, file: VirtualFile): JupyterExecutionManager {
      val originalFile = JupyterConsoleUtil.getOriginal(file)
      return JupyterExecutionManager(project, originalFile)
    }
  }

  /**
   * Looked up on every access, not stored, so a queue created or removed later is seen here; it is
   * null when the file has none.
   */
  private val queue: JupyterFileExecutionQueue? get() = JupyterFileExecutionQueue.getInstance(project, file)

  private val runtimeService: JupyterRuntimeService? get() = JupyterRuntimeService.getInstance(project)

  /**
   * Unlike queue, this is read only once at construction, so a queue that appears afterwards does
   * not change it.
   */
  val coroutineScope: CoroutineScope? = queue?.scope

  val executionState: JupyterExecutionState get() = JupyterExecutionState.getInstance(project, file)

  suspend fun runCells(cellsPointers: List<NotebookIntervalPointer>):
    List<CompletableDeferred<JupyterTaskExecutorResult>> {
    return withContext(Dispatchers.Default) {
      JupyterIntervalRunner.runCells(project, cellsPointers, file)
    }
  }

  suspend fun submitTask(task: JupyterExecutionTask): CompletableDeferred<JupyterTaskExecutorResult> {
    return withContext(Dispatchers.Default) {
      // A queue must exist here: if there is none, the !! throws NullPointerException and no
      // deferred result is returned.
      queue!!.submitTask(task)
    }
  }

  suspend fun interruptExecution() {
    withContext(Dispatchers.Default) {
      // If there is no queue, nothing happens.
      queue?.interruptExecution()
    }
  }

  suspend fun killExecution() {
    withContext(Dispatchers.Default) {
      queue?.killExecution()
    }
  }

  val session: JupyterNotebookSession?
    get() {
      return runtimeService?.getSession(file)
    }

  suspend fun getOrCreateSession(): JupyterNotebookSession {
    return withContext(Dispatchers.Default) {
      // Unlike session, which may be null, this returns a session or throws when the runtime
      // service is missing.
      runtimeService!!.getOrCreateSession(file)
    }
  }

  fun hasSession(): Boolean {
    return session != null
  }

  fun isKernelWorking(): Boolean {
    // A null kernel state counts as not busy, but if a debugger is attached to the file, the
    // kernel is still reported as working.
    return kernelState?.isBusy == true || JupyterDebugger.isUnderDebugger(project, file)
  }

  val kernelState: JupyterKernelState?
    get() {
      // Null whenever there is no session, no internal client or no execution state.
      return session?.internalClient?.executionState
    }
}
