/*
 * Declares file operations on a Jupyter server, addressed by JupyterRemotePath and mostly
 * suspending. Streamed writes go through the stream returned by fileWriter. Implementations are
 * Disposable with a default dispose.
 */
package com.intellij.jupyter.core.jupyter.connections.filecontentsapi

import com.intellij.jupyter.core.jupyter.connections.filecontentsapi.model.JupyterFileInfo
import com.intellij.notebooks.core.remote.JupyterRemotePath
import com.intellij.openapi.Disposable
import java.io.IOException

interface FileContentsApi : Disposable.Default {
  /**
   * A null result means there is no node at path.
   */
  suspend fun getFileNode(path: JupyterRemotePath, withFileContent: Boolean): JupyterFileInfo?

  suspend fun hasNode(path: JupyterRemotePath): Boolean {
    // Asks for metadata only, so content is not transferred; any node counts, file or folder.
    return getFileNode(path, false) != null
  }

  /** Drops what is cached about the entries of the folder [path], so the next lookup asks the server. */
  fun invalidateForPath(path: JupyterRemotePath)

  @Throws(IOException::class)
  fun fileWriter(path: JupyterRemotePath): FileWriterOutputStream

  suspend fun writeFileBytes(path: JupyterRemotePath, bytes: ByteArray): JupyterFileInfo

  @Throws(IOException::class)
  suspend fun createDirectory(path: JupyterRemotePath): JupyterFileInfo?

  @Throws(IOException::class)
  suspend fun delete(path: JupyterRemotePath)

  @Throws(IOException::class)
  suspend fun rename(oldPath: JupyterRemotePath, newPath: JupyterRemotePath): JupyterFileInfo?

  @Throws(IOException::class)
  suspend fun copy(originalPath: JupyterRemotePath, targetPath: JupyterRemotePath): JupyterFileInfo?
}
