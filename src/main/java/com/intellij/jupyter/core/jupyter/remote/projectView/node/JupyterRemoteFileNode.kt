/*
 * Shows a remote file as a leaf in the project tree. Navigating to it takes the file's entry from
 * the remote file system, downloads its content on an IO coroutine in the project's scope, and
 * then opens it in an editor on the UI thread.
 */
package com.intellij.jupyter.core.jupyter.remote.projectView.node

import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.jupyter.core.jupyter.notification.JupyterNotification
import com.intellij.jupyter.core.jupyter.remote.vfs.JupyterRemoteFileSystem
import com.intellij.jupyter.core.jupyter.remote.vfs.file.JupyterContentSyncHelper
import com.intellij.notebooks.core.remote.JupyterRemotePath
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** A file on a remote server; navigating downloads it and opens it. */
class JupyterRemoteFileNode(project: Project, remotePath: JupyterRemotePath, settings: ViewSettings) :
  JupyterRemoteNode(project, remotePath, settings) {
  override fun update(presentation: PresentationData) {
    presentation.presentableText = remotePath.nameOrAuthority
  }

  override fun getChildren(): Collection<AbstractTreeNode<*>> = emptyList()

  override fun isAlwaysLeaf(): Boolean = true

  override fun canNavigate(): Boolean = true

  override fun navigate(requestFocus: Boolean) {
    // An entry already registered for this path is returned as it is; false applies only when a
    // new file is created.
    val file = JupyterRemoteFileSystem.getInstance().findOrCreate(remotePath, false)
    project.coroutineScope.launch(Dispatchers.IO) {
      try {
        JupyterContentSyncHelper.syncRemoteFileFromServer(file)
        // The file is opened only after the sync, so the editor shows the downloaded content.
        ApplicationManager.getApplication().invokeLater { FileEditorManager.getInstance(project).openFile(file, requestFocus) }
      }
      catch (e: Exception) {
        // Exceptions from the download land here; errors inside the later invokeLater block are
        // not caught by this try.
        JupyterNotification.showErrorDialog(project, e)
      }
    }
  }
}
