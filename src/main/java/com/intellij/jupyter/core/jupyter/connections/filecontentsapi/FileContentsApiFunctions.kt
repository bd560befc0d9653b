package com.intellij.jupyter.core.jupyter.connections.filecontentsapi

import com.intellij.jupyter.core.jupyter.connections.client.JupyterLabClient
import com.intellij.jupyter.core.jupyter.connections.filecontentsapi.model.JupyterFileInfo
import com.intellij.notebooks.core.remote.JupyterRemotePath

/** Moves [from] onto [to], replacing what is there (the server refuses to rename onto an existing file). */
internal suspend fun renameRemoteFile(client: JupyterLabClient, from: JupyterRemotePath, to: JupyterRemotePath): JupyterFileInfo? {
  // A path with no parent is invalidated itself.
  client.invalidateForPath(to.parent ?: to)
  // If the rename below fails, the file that was at [to] stays deleted.
  if (client.hasNode(to)) client.delete(to)
  return client.rename(from, to)
}
