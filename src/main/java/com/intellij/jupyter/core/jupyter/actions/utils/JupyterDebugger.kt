/*
 * Helpers that ask the project's debug session manager whether a notebook is being debugged, and
 * that warn the user when it is. showWarningIfUnderDebugger builds on isUnderDebugger and returns
 * the same answer, so callers can use it to refuse an operation.
 */
package com.intellij.jupyter.core.jupyter.actions.utils

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.jupyter.JupyterBundle
import com.intellij.jupyter.core.jupyter.debugger.common.JupyterDebugNotificationGroupProvider
import com.intellij.jupyter.core.jupyter.debugger.common.JupyterDebugSessionManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.project.Project
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
object JupyterDebugger {
  fun isUnderDebugger(project: Project, virtualFile: BackedNotebookVirtualFile): Boolean {
    // A disposed project counts as not debugged, and the session manager is not looked up for it.
    if (project.isDisposed()) return false
    val jupyterDebugSessionManager = JupyterDebugSessionManager.getInstance(project)
    return jupyterDebugSessionManager.isSessionUnderDebug(virtualFile)
  }

  fun showWarningIfUnderDebugger(project: Project, file: BackedNotebookVirtualFile): Boolean {
    if (!isUnderDebugger(project, file)) return false
    // With no notification group for the file the warning is skipped, yet true is still returned.
    JupyterDebugNotificationGroupProvider.getNotificationGroup(file)?.run {
      @Suppress("DialogTitleCapitalization")
      createNotification(
        JupyterBundle.message("Jupyter.debugger.other.cell.under.debugger.warning"),
        NotificationType.ERROR).setDisplayId("jupyter.other.cell.under.debugger").notify(project)
    }
    return true
  }
}
