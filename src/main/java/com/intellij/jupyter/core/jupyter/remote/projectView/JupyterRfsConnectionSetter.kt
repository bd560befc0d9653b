package com.intellij.jupyter.core.jupyter.remote.projectView

import com.intellij.jupyter.core.jupyter.remote.vfs.JupyterRemoteFileSystem
import com.intellij.jupyter.core.jupyter.remote.vfs.JupyterRemoteVirtualFile
import com.intellij.openapi.project.Project

object JupyterRfsConnectionSetter {
  /** Prepares connecting to the server of [serverRoot]: its root becomes known to the remote file system. */
  fun initBefore(project: Project, serverRoot: JupyterRemoteVirtualFile) {
    // If a file with the same remote path is registered already, that earlier instance stays and
    // this one is not stored.
    JupyterRemoteFileSystem.getInstance().register(serverRoot)
  }
}
