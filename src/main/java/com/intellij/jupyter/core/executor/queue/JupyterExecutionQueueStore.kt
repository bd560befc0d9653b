/*
 * A project-level service that holds one execution queue per notebook file, created on first
 * request. Each queue gets its own child coroutine scope of the service scope and is registered as
 * a Disposer child of the service, so disposing the service disposes every queue. Disposing a
 * queue cancels its scope and removes its map entry, so the next lookup builds a new queue.
 */
package com.intellij.jupyter.core.executor.queue

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.platform.util.coroutines.childScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import org.jetbrains.annotations.ApiStatus
import java.util.concurrent.ConcurrentHashMap

@Service(Service.Level.PROJECT)
@ApiStatus.Internal
class JupyterExecutionQueueStore(val project: Project, val scope: CoroutineScope) : Disposable.Default {

  private val executionQueueManagers: ConcurrentHashMap<BackedNotebookVirtualFile, JupyterFileExecutionQueue> = ConcurrentHashMap()

  /**
   * This is the map's live values view, not a snapshot.
   */
  fun getAllQueues():  Collection<JupyterFileExecutionQueue> = executionQueueManagers.values

  fun getOrInitNotebookTaskManager(notebook: BackedNotebookVirtualFile): JupyterFileExecutionQueue? {
    // Once the project is disposed, no queue is created and callers get null.
    if (project.isDisposed()) return null
    return executionQueueManagers.getOrPut(notebook) {
      val childScope = scope.childScope("Execution queue of $notebook")
      JupyterFileExecutionQueue(project, childScope, notebook).also {
        Disposer.register(this, it)
        Disposer.register(it, Disposable {
          childScope.cancel()
          executionQueueManagers.remove(notebook)
        })
      }
    }
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): JupyterExecutionQueueStore = project.service<JupyterExecutionQueueStore>()
  }
}
