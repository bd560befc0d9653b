/*
 * An output stream that uploads bytes in numbered chunks to a temporary path next to the target,
 * then renames that file onto the target on close. Each write Base64-encodes its slice and blocks
 * until the chunk is uploaded. Close sends an empty last chunk numbered -1, then does the rename.
 * fileInfo holds the server's reply to the latest upload, or to the rename after close.
 */
package com.intellij.jupyter.core.jupyter.connections.filecontentsapi

import com.intellij.jupyter.core.jupyter.connections.client.JupyterLabClient
import com.intellij.jupyter.core.jupyter.connections.filecontentsapi.model.JupyterFileInfo
import com.intellij.jupyter.core.jupyter.connections.filecontentsapi.model.JupyterFsFileFormat
import com.intellij.jupyter.core.jupyter.connections.filecontentsapi.model.JupyterFsFileFormat.BASE64
import com.intellij.jupyter.core.jupyter.connections.filecontentsapi.model.JupyterFsFileType
import com.intellij.notebooks.core.remote.JupyterRemotePath
import com.intellij.openapi.progress.runBlockingMaybeCancellable
import com.intellij.util.io.Ksuid
import java.io.IOException
import java.util.Base64

class FileWriterOutputStreamImpl(
  private val client: JupyterLabClient,
  private val finalPath: JupyterRemotePath
) : FileWriterOutputStream() {
  /**
   * The unique suffix gives each stream its own temporary file, so two streams writing the same
   * target do not share one.
   */
  private val intermediatePath = JupyterRemotePath.parse(finalPath.authority, "${finalPath.jupyterPath}-upload-${Ksuid.generate()}")

  private var closed: Boolean = false

  override var fileInfo: JupyterFileInfo? = null
    private set

  /**
   * Numbers start at 1 and rise by one per upload, so the first write is chunk 1 and the next is
   * chunk 2.
   */
  private var chunk = 1

  override fun write(b: Int) {
    error("Should be never called")
  }

  override fun write(b: ByteArray, off: Int, len: Int) {
    checkIsClosed()

    // A line length of Int.MAX_VALUE with an empty separator means the Base64 text gets no line
    // breaks.
    val content = Base64.getMimeEncoder(Int.MAX_VALUE, ByteArray(0))
      .encodeToString(b.sliceArray(off until off+len))

    return runBlockingMaybeCancellable { doWrite(content, BASE64) }
  }

  override fun flush() {
    if (closed) {
      throw IOException("Closed")
    }

    // If nothing has been uploaded yet, an empty chunk is sent so that the temporary file exists.
    if (fileInfo == null) {
      runBlockingMaybeCancellable { doWrite("", BASE64) }
    }
  }

  // Uploads the final chunk, then moves the intermediate file to its final path
  override fun close() {
    runBlockingMaybeCancellable {
      // The flag makes a second close do nothing.
      if (closed) return@runBlockingMaybeCancellable

      closed = true
      chunk = -1

      doWrite("", BASE64)

      fileInfo = renameRemoteFile(client, intermediatePath, finalPath)
    }
  }

  private suspend fun doWrite(content: String, format: JupyterFsFileFormat) {
    val newFileInfo = client.uploadWithTextContent(
      path = intermediatePath.jupyterPath,
      fileType = JupyterFsFileType.FILE,
      content = content,
      format = format,
      chunk = chunk
    )

    ++chunk
    fileInfo = newFileInfo
  }

  private fun checkIsClosed() {
    if (closed) {
      throw IOException("Write stream for $finalPath is closed")
    }
  }
}
