/*
 * Gray leaf placeholder shown under a server node whose content is not loaded, labelled from the
 * bundle.
 */
package com.intellij.jupyter.core.jupyter.remote.projectView.node

import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.jupyter.core.jupyter.JupyterRemoteBundle
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.JBColor

/**
 * Its path is the server path with a loading segment appended, so it represents only that path and
 * no real server file.
 */
class JupyterRemoteNotLoadedNode(val serverNode: JupyterRemoteServerNode) : JupyterRemoteNode(serverNode.project,
                                                                                              remotePath = serverNode.remotePath.resolve(
                                                                                                "loading"),
                                                                                              settings = serverNode.settings) {
  companion object {
    fun forServerNode(node: JupyterRemoteServerNode) = JupyterRemoteNotLoadedNode(
      node)
  }

  /**
   * Returning false keeps this placeholder from being picked as the node containing any remote
   * file, even one under its path.
   */
  override fun contains(file: VirtualFile): Boolean = false

  override fun update(presentation: PresentationData) {
    presentation.presentableText = JupyterRemoteBundle.message("jupyter.server.node.not.loaded")
    presentation.forcedTextForeground = JBColor.GRAY
  }

  override fun isAlwaysLeaf(): Boolean = true
  /**
   * Returns a fresh empty list on each call, matching the leaf flag.
   */
  override fun getChildren(): Collection<AbstractTreeNode<*>> = ArrayList()
  override fun canNavigate(): Boolean = true

  // Navigating to the placeholder triggers a connection attempt to its server
  override fun navigate(requestFocus: Boolean) { serverNode.checkAndConnect() }
}
