package com.intellij.jupyter.core.executor.task

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.jupyter.connections.execution.JupyterTaskExecutorResult
import com.intellij.jupyter.core.jupyter.connections.execution.JupyterTaskPriority
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

/** A unit of work of a notebook's execution queue. */
abstract class JupyterExecutionTask(val notebookVirtualFile: BackedNotebookVirtualFile, val project: Project?) {
  /**
   * Tasks overriding this with SERVICE survive a notebook interrupt.
   */
  open val purpose: JupyterTaskPurpose get() = JupyterTaskPurpose.CELL_EXECUTION

  /**
   * Subclasses set this to change where the task sits in the queue.
   */
  open val priority: JupyterTaskPriority get() = JupyterTaskPriority.NORMAL

  /** Runs the task in [scope]; null means it finished without a result of its own (counted as success). */
  abstract suspend fun doExecuteTask(scope: CoroutineScope): JupyterTaskExecutorResult?
}
