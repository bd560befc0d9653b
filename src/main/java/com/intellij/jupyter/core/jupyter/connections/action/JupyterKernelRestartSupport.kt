/*
 * Restarts a notebook's kernel under a background progress indicator titled from the bundle. It
 * stops the running execution, asks the execution manager for a session again and calls
 * allOutputsUpdated on the notebook, then posts an info notification once the progress block
 * finishes.
 */
package com.intellij.jupyter.core.jupyter.connections.action

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.executor.JupyterExecutionManager
import com.intellij.jupyter.core.jupyter.JupyterBundle
import com.intellij.jupyter.core.jupyter.nbformat.allOutputsUpdated
import com.intellij.jupyter.core.jupyter.notification.JupyterNotification
import com.intellij.openapi.project.Project
import com.intellij.platform.ide.progress.withBackgroundProgress

object JupyterKernelRestartSupport {

  suspend fun restartKernel(project: Project, file: BackedNotebookVirtualFile): Unit = withBackgroundProgress(project,
                                                                                                          JupyterBundle.message(
                                                                                                            "jupyter.restart.kernel.action.progress.title")) {
    val executionManager = JupyterExecutionManager.getInstance(project, file)
    // Order matters here: the current execution is stopped before any session is requested again.
    executionManager.killExecution()
    // Creating session immediatly
    executionManager.getOrCreateSession()
    file.notebook.allOutputsUpdated()
  }.also {
    JupyterNotification.notifyInfo(project, JupyterBundle.message("jupyter.session.restart"), "jupyter.session.restart")
  }
}
