/*
 * Runs kernel tasks on a Jupyter notebook session and reports the outcome as a
 * JupyterTaskExecutorResult. The session is the override argument if given, otherwise the one the
 * JupyterExecutionManager holds for the task's notebook file. A missing project, a missing session
 * or a disposed session yields Aborted. Each run gets a child coroutine scope and a finish
 * callback tied to the session's lifetime, and its result is awaited from that callback.
 */
package com.intellij.jupyter.core.executor.kernel

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.executor.JupyterExecutionManager
import com.intellij.jupyter.core.jupyter.connections.exceptions.JupyterKernelTerminatedException
import com.intellij.jupyter.core.jupyter.connections.execution.JupyterTaskExecutorResult
import com.intellij.jupyter.core.jupyter.connections.execution.core.JupyterCellExecutionCallbackFactory
import com.intellij.jupyter.core.jupyter.connections.execution.core.JupyterExecutionCallback
import com.intellij.jupyter.core.jupyter.connections.execution.core.JupyterNotebookSession
import com.intellij.jupyter.core.kernel.executor.JupyterFinishKernelExecutionCallback
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.platform.util.coroutines.childScope
import com.intellij.util.containers.addIfNotNull

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope

import org.jetbrains.annotations.ApiStatus

/**
 * Class that executes notebook cells/code blocks
 */
@ApiStatus.Internal
object JupyterKernelTaskExecutor {

  /**
   * Does nothing when the manager has no open session for this notebook; otherwise interrupts
   * whatever the kernel is running.
   */
  suspend fun cancelCurrentTaskExecution(project: Project, notebookVirtualFile: BackedNotebookVirtualFile) {
    val notebookSession = JupyterExecutionManager.getInstance(project, notebookVirtualFile).session
                          ?: return
    notebookSession.interrupt()
  }

  /**
   * Execute [task] and return [JupyterTaskExecutorResult]
   * @param overrideNotebookSession if it is not null, it will be used for Jupyter-kernel-connection
   * Otherwise, the already opened connection from [JupyterExecutionManager] will be used (if it exists).
   */
  suspend fun execute(scope: CoroutineScope, task: JupyterKernelTask, overrideNotebookSession: JupyterNotebookSession? = null): JupyterTaskExecutorResult {
    val project = task.project ?: return JupyterTaskExecutorResult.Aborted
    val notebookSession = overrideNotebookSession ?:
                          JupyterExecutionManager.getInstance(project, task.notebookVirtualFile).session
                          ?: return JupyterTaskExecutorResult.Aborted

    // Checked before the task scope and finish callback are made, so none is left behind for an
    // already disposed session.
    if (notebookSession.isDisposed) {
      return JupyterTaskExecutorResult.Aborted
    }
    // The scope is named after the task source and handed to the finish callback, whose result is
    // awaited below.
    val taskScope = scope.childScope("JupyterTaskExecutor: ${task.source}")
    val finishCallback = JupyterFinishKernelExecutionCallback(taskScope)

    // Parented to the session so that disposing the session also disposes the callback; the
    // finally block disposes it on every exit path as well.
    Disposer.register(notebookSession, finishCallback)

    try {
      val callbacks = initCallbacks(task)

      try {
        // The finish callback is placed after all other callbacks.
        notebookSession.execute(task.source, callbacks + finishCallback, task.options.silent)
      }
      catch (ex: JupyterKernelTerminatedException) {
        // A terminated kernel is logged and reported as Aborted instead of being rethrown.
        thisLogger().warn("Kernel was unexpectedly terminated. Task: \n${task.source}", ex)
        return JupyterTaskExecutorResult.Aborted
      }

      return try {
        finishCallback.result.await()
      }
      catch (ex: CancellationException) {
        thisLogger().warn("Task execution canceled. Task: \n${task.source}")
        // On cancellation the kernel is interrupted so the submitted code does not keep running,
        // then the exception is rethrown so cancellation still propagates.
        notebookSession.interrupt()
        throw ex
      }
    }
    finally {
      Disposer.dispose(finishCallback)
    }
  }

  private fun initCallbacks(task: JupyterKernelTask): List<JupyterExecutionCallback> {
    if (task.options.ignoreOutput) {
      // With ignoreOutput set, no factory callbacks are added.
      return task.callbacks
    }
    // Factory callbacks come first, in extension order, and a null from create is skipped; the
    // task's callbacks follow. For example, two factories where one returns null, plus one task
    // callback, give a list of two.
    return buildList {
      for (factory in JupyterCellExecutionCallbackFactory.EP_NAME.extensionList) {
        addIfNotNull(factory.create(task))
      }
      addAll(task.callbacks)
    }
  }
}
