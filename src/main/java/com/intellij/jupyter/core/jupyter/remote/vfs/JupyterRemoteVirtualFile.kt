package com.intellij.jupyter.core.jupyter.remote.vfs

import com.intellij.jupyter.core.jupyter.connections.filecontentsapi.FileContentsApi
import com.intellij.jupyter.core.jupyter.remote.vfs.utils.getFileContentsApi
import com.intellij.notebooks.core.remote.JupyterRemotePath
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.io.OutputStream
import java.nio.file.Files

/**
 * A file on a remote Jupyter server. Its content is that of [localFile], a local copy that
 * JupyterContentSyncHelper downloads from and uploads to the server.
 */
class JupyterRemoteVirtualFile(val remotePath: JupyterRemotePath, override val isDirectory: Boolean) : VirtualFile() {
  override val name: String get() = remotePath.nameOrAuthority
  override val path: String get() = remotePath.toString()
  /**
   * A parent is always made as a directory, in the shared map of this file system.
   */
  override val parent: VirtualFile? get() = remotePath.parent?.let { JupyterRemoteFileSystem.getInstance().findOrCreate(it, true) }
  /**
   * Length and time stamp are those of the local copy, i.e. of the last download or local write.
   */
  override val length: Long get() = localFile.length
  override val timeStamp: Long get() = localFile.timeStamp
  /**
   * Never invalidated, even while its server is not connected.
   */
  override val isValid: Boolean get() = true
  override val fileSystem: JupyterRemoteFileSystem get() = JupyterRemoteFileSystem.getInstance()

  /** The local copy (made empty on first use). */
  val localFile: VirtualFile by lazy {
    // Characters outside [A-Za-z0-9._-] in the authority become '_', e.g. `host:8888` gives the
    // folder `host_8888`.
    val local = fileSystem.localRoot.resolve(remotePath.authority.replace(Regex("[^A-Za-z0-9._-]"), "_")).resolve(remotePath.jupyterPath)
    if (isDirectory) Files.createDirectories(local)
    else if (!Files.exists(local)) Files.createDirectories(local.parent).also { Files.createFile(local) }
    LocalFileSystem.getInstance().findFileByNioFile(local) ?: error("Cannot create the local copy $local")
  }

  /** The server's contents API; null while its server is not connected. */
  val api: FileContentsApi? get() = getFileContentsApi(remotePath)

  /**
   * Reads and writes touch only the local copy; the server is not contacted here.
   */
  override fun contentsToByteArray(): ByteArray = localFile.contentsToByteArray()

  override fun getOutputStream(requestor: Any?): OutputStream = localFile.getOutputStream(requestor)

  /**
   * Equal by remote path alone, as is hashCode, so [isDirectory] does not count.
   */
  override fun equals(other: Any?): Boolean = other is JupyterRemoteVirtualFile && other.remotePath == remotePath

  override fun hashCode(): Int = remotePath.hashCode()
}
