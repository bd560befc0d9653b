package com.intellij.jupyter.core.jupyter.remote.projectView

import com.intellij.ide.projectView.ViewSettings
import com.intellij.jupyter.core.jupyter.remote.projectView.node.JupyterRemoteServerNode
import com.intellij.notebooks.core.remote.JupyterRemotePath
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap

/** One project view node per remote server, by authority, so the node keeps its connection state across refreshes. */
@Service(Service.Level.PROJECT)
class JupyterRemoteAuthorityNodeCache(private val project: Project) {
  private val nodes = ConcurrentHashMap<String, JupyterRemoteServerNode>()

  /**
   * computeIfAbsent keeps one node per authority even under concurrent calls. The [settings] of
   * later calls are ignored once the node exists.
   */
  fun getServerNode(authority: String, settings: ViewSettings?): JupyterRemoteServerNode =
    nodes.computeIfAbsent(authority) { JupyterRemoteServerNode(project, JupyterRemotePath.parse(it, ""), settings) }

  fun forgetServerNode(authority: String) {
    // The next request builds a fresh node, without the old node's state.
    nodes.remove(authority)
  }
}
