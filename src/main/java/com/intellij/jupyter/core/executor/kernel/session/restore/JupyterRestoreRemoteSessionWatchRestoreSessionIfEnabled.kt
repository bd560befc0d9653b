/*
 * Asks the editor's session watch to restore its remote session, but only when auto-reconnect for
 * this project and file is ENABLED.
 */
package com.intellij.jupyter.core.executor.kernel.session.restore

import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.project.Project

private suspend fun JupyterRestoreRemoteSessionWatch.Companion.restoreSessionIfEnabled(
  project: Project,
  file: VirtualFile,
  editor: EditorImpl
) {
  // NOT_CONFIGURED counts as off here, just like DISABLED.
  if (JupyterRestoreRemoteSessionWatch.getAutoReconnectState(project, file) == AutoReconnectState.ENABLED) {
    val restoreSessionWatch = editor.restoreSessionWatch
    restoreSessionWatch?.attemptSessionRestore()
  }
}
