/*
 * Keeps, per project, the set of notebook files whose kernel session has been started under the
 * debugger, for other code to query.
 */
package com.intellij.jupyter.core.jupyter.debugger.common

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.ConcurrentHashMap

/** The notebooks of a project whose kernel session is being debugged. */
@Service(Service.Level.PROJECT)
class JupyterDebugSessionManager {
  /**
   * A concurrent set, since it can be read and added to from several threads. Entries are the
   * underlying file, so different wrappers of one notebook match.
   */
  private val debugged = ConcurrentHashMap.newKeySet<VirtualFile>()

  fun sessionStarted(file: BackedNotebookVirtualFile) { debugged += file.file }

  fun isSessionUnderDebug(file: BackedNotebookVirtualFile): Boolean = file.file in debugged

  companion object {
    fun getInstance(project: Project): JupyterDebugSessionManager = project.service()
  }
}
