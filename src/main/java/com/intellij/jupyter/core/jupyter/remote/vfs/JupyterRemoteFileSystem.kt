/*
 * Keeps one JupyterRemoteVirtualFile per remote path, so every lookup of a path yields the same
 * instance, and one FileContentsApi per connected server client. Files enter the map only through
 * register and findOrCreate; the find methods only read it. A single instance is shared through
 * the companion object.
 */
package com.intellij.jupyter.core.jupyter.remote.vfs

import com.intellij.jupyter.core.jupyter.connections.client.JupyterClientManager
import com.intellij.jupyter.core.jupyter.connections.client.JupyterLabClient
import com.intellij.jupyter.core.jupyter.connections.filecontentsapi.FileContentsApi
import com.intellij.jupyter.core.jupyter.connections.server.JupyterServers
import com.intellij.notebooks.core.remote.JupyterRemotePath
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileSystem
import java.nio.file.Path
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap

/**
 * Files of remote Jupyter servers, by [JupyterRemotePath]; each has a local copy under [localRoot].
 */
class JupyterRemoteFileSystem private constructor() : VirtualFileSystem() {
  override val protocol: String = "jupyter-remote"
  private val files = ConcurrentHashMap<JupyterRemotePath, JupyterRemoteVirtualFile>()
  /**
   * Weak keys drop an entry once its client is no longer referenced. WeakHashMap is not
   * thread-safe, so getApi reads and fills it under a lock.
   */
  private val apis = WeakHashMap<JupyterClientManager, FileContentsApi>()

  val localRoot: Path get() = ApplicationManager.getApplication().configDir.resolve("jupyter-remote")

  /** [path] as printed by [JupyterRemotePath.toString]: `authority:/path`. */
  override fun findFileByPath(path: String): VirtualFile? =
    findCachedFileByPath(JupyterRemotePath.parse(path.substringBefore(":/"), path.substringAfter(":/", "")))

  fun findCachedFileByPath(path: JupyterRemotePath): VirtualFile? = files[path]

  /**
   * If the path is already mapped, the earlier instance is returned and [file] is not stored.
   */
  fun register(file: JupyterRemoteVirtualFile): JupyterRemoteVirtualFile = files.putIfAbsent(file.remotePath, file) ?: file

  fun findOrCreate(path: JupyterRemotePath, isDirectory: Boolean): JupyterRemoteVirtualFile =
    files.computeIfAbsent(path) { JupyterRemoteVirtualFile(it, isDirectory) }

  /** The contents API of the server of [authority], once it is connected. */
  fun getApi(authority: String): FileContentsApi? {
    // Null when no server is cached for this authority or that server has no client; the server is
    // looked up again on each call.
    val client = JupyterServers.getInstance().getCachedServer(authority)?.client ?: return null
    return synchronized(apis) { apis.getOrPut(client) { JupyterLabClient(client) } }
  }

  companion object {
    private val instance = JupyterRemoteFileSystem()
    fun getInstance(): JupyterRemoteFileSystem = instance
  }
}
