/*
 * Sealed base for Project View nodes that stand for remote Jupyter paths, with the path's name or
 * authority as the node value. A node matches another node, a remote virtual file or PSI backed by
 * one by comparing remote paths.
 */
package com.intellij.jupyter.core.jupyter.remote.projectView.node

import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.projectView.impl.nodes.PsiFileNode
import com.intellij.jupyter.core.jupyter.remote.vfs.JupyterRemoteFileSystem
import com.intellij.jupyter.core.jupyter.remote.vfs.JupyterRemoteVirtualFile
import com.intellij.notebooks.core.remote.JupyterRemotePath
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileSystemItem
import java.io.File

sealed class JupyterRemoteNode(project: Project, val remotePath: JupyterRemotePath, settings: ViewSettings) : ProjectViewNode<String>(
  project, remotePath.nameOrAuthority, settings) {
  /**
   * Returns only an already cached file, so paths that are not loaded give null.
   */
  override fun getVirtualFile(): VirtualFile? = JupyterRemoteFileSystem.getInstance().findCachedFileByPath(remotePath)

  override fun canRepresent(element: Any?): Boolean {
    val path = when (element) {
      is JupyterRemoteNode -> element.remotePath
      is JupyterRemoteVirtualFile -> element.remotePath
      is PsiFileSystemItem -> (element.virtualFile as? JupyterRemoteVirtualFile)?.remotePath
      is PsiElement -> (element.containingFile?.virtualFile as? JupyterRemoteVirtualFile)?.remotePath
      else -> null
    }

    // Elements not backed by a remote file give a null path, which never equals this node's
    // non-null path.
    return path == remotePath
  }

  override fun contains(file: VirtualFile): Boolean = file is JupyterRemoteVirtualFile && remotePath.isParentForOrEqual(file.remotePath)
  override fun getCacheableFile(): VirtualFile? = null
  override fun getTypeSortKey(): Comparable<*>? {
    val name = remotePath.name ?: return null
    // For the name data.csv the key groups by csv; a name without an extension, or no name at all,
    // gives no key.
    val extension = File(name).extension
    return if (extension.isNotEmpty()) PsiFileNode.ExtensionSortKey(extension) else null
  }
}
