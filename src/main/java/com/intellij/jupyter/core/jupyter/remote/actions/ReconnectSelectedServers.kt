/*
 * Reconnects each Jupyter server node selected in the invoking event by calling checkAndConnect on
 * it.
 */
package com.intellij.jupyter.core.jupyter.remote.actions

import com.intellij.jupyter.core.jupyter.remote.projectView.node.JupyterRemoteServerNode
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys

fun reconnectSelectedServers(e: AnActionEvent) {
  val selectedNodes = e.getData(CommonDataKeys.NAVIGATABLE_ARRAY) ?: return
  // Selected items that are not server nodes are dropped.
  val serverNodes = selectedNodes.mapNotNull { it as? JupyterRemoteServerNode }
  serverNodes.forEach { it.checkAndConnect() }
}
