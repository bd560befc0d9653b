package com.intellij.jupyter.core.jupyter.remote.projectView

import com.intellij.ide.projectView.ProjectView
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.jupyter.core.jupyter.connections.filecontentsapi.model.JupyterFileInfo
import com.intellij.jupyter.core.jupyter.remote.projectView.node.JupyterRemoteDirectoryNode
import com.intellij.jupyter.core.jupyter.remote.projectView.node.JupyterRemoteFileNode
import com.intellij.jupyter.core.jupyter.remote.vfs.utils.getFileContentsApi
import com.intellij.notebooks.core.remote.JupyterRemotePath
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.project.Project
import com.intellij.ui.treeStructure.ProjectViewUpdateCause
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

/**
 * Loads the entries of remote folders in the background; a folder node shows what was loaded and the project view is
 * refreshed when a load completes.
 */
@Service(Service.Level.PROJECT)
class JupyterRemoteNodeAsyncChildrenLoader(private val project: Project, private val scope: CoroutineScope) {
  private val loaded = ConcurrentHashMap<JupyterRemotePath, List<JupyterFileInfo>>()
  private val loading = ConcurrentHashMap.newKeySet<JupyterRemotePath>()

  /** The children loaded for [node]; starts a load (and returns none yet) when there are none. */
  fun getChildren(node: JupyterRemoteDirectoryNode): List<AbstractTreeNode<*>> {
    // No entry means never loaded or still loading. [load] ignores a path whose load is already
    // running.
    val entries = loaded[node.remotePath] ?: return emptyList<AbstractTreeNode<*>>().also { load(node.remotePath) }
    return entries.map { info ->
      val path = JupyterRemotePath.parse(node.remotePath.authority, info.path)
      if (info.isDirectory) JupyterRemoteDirectoryNode(project, path, node.settings) else JupyterRemoteFileNode(project, path, node.settings)
    }
  }

  /** Forgets what was loaded at and below [path] and loads [path] again. */
  fun invalidateAndReloadPath(path: JupyterRemotePath) {
    // Drops [path] and every loaded path below it, so stale subfolders load again when shown.
    loaded.keys.removeIf { path.isParentForOrEqual(it) }
    // Invalidated before the new load starts, so the load comes after the invalidation.
    getFileContentsApi(path)?.invalidateForPath(path)
    load(path)
  }

  private fun load(path: JupyterRemotePath) {
    // Without an API for the path's server nothing loads, and the folder stays empty.
    val api = getFileContentsApi(path) ?: return
    // add is false while a load of [path] runs, so each path has at most one load at a time.
    if (!loading.add(path)) return
    scope.launch(Dispatchers.IO) {
      try {
        // A missing node stores an empty list, so the folder shows as empty instead of loading
        // again.
        loaded[path] = api.getFileNode(path, withFileContent = true)?.children.orEmpty()
        ProjectView.getInstance(project).refresh(ProjectViewUpdateCause.PLUGIN_JUPYTER)
      }
      catch (e: Exception) {
        // A failed load stores nothing, so the next [getChildren] tries again.
        thisLogger().warn("Cannot list $path", e)
      }
      finally {
        // Removed in finally, so a failure does not block later loads of the path.
        loading.remove(path)
      }
    }
  }

  companion object {
    fun getInstance(project: Project): JupyterRemoteNodeAsyncChildrenLoader = project.getService(JupyterRemoteNodeAsyncChildrenLoader::class.java)
  }
}
