/*
 * Shows a remote folder in the project tree under remotePath.nameOrAuthority, and gets the
 * folder's entries from the asynchronous children loader of its project, passing itself so the
 * loader knows which folder to list.
 */
package com.intellij.jupyter.core.jupyter.remote.projectView.node

import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.jupyter.core.jupyter.remote.projectView.JupyterRemoteNodeAsyncChildrenLoader
import com.intellij.notebooks.core.remote.JupyterRemotePath
import com.intellij.openapi.project.Project

/** A folder on a remote server; its entries are loaded in the background. */
open class JupyterRemoteDirectoryNode(project: Project, remotePath: JupyterRemotePath, settings: ViewSettings?) :
  JupyterRemoteNode(project, remotePath, settings ?: ViewSettings.DEFAULT) {
  override fun update(presentation: PresentationData) {
    presentation.presentableText = remotePath.nameOrAuthority
  }

  /**
   * Nothing is listed here; each call goes back to the loader.
   */
  override fun getChildren(): List<AbstractTreeNode<*>> = JupyterRemoteNodeAsyncChildrenLoader.getInstance(project).getChildren(this)
}
