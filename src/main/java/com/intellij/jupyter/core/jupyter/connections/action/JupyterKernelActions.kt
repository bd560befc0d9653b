package com.intellij.jupyter.core.jupyter.connections.action

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.executor.JupyterExecutionManager
import com.intellij.jupyter.core.jupyter.helper.getNotebookFile
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project

/** True when the event's notebook has a kernel session. */
fun AnActionEvent.hasActiveSession(): Boolean {
  // False when the event has no project.
  val project = project ?: return false
  // False when the event has no notebook file.
  val file = getNotebookFile() ?: return false
  // Whether this notebook's execution manager holds a session.
  return JupyterExecutionManager.getInstance(project, file).hasSession()
}

/** Cancels the notebook's queued and running cells and shuts its kernel down. */
suspend fun shutdownNotebook(project: Project, file: BackedNotebookVirtualFile) {
  JupyterExecutionManager.getInstance(project, file).killExecution()
}
