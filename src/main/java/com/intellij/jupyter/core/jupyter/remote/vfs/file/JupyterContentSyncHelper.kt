/*
 * Keeps a Jupyter remote file and its local VFS copy in step through the server's contents API,
 * using the server's last-modified time as the sync marker. Both sync directions first call
 * checkIsRemoteFileSynced, which compares the local timestamp with the server's, and return early
 * on a match. After a transfer they copy the server's timestamp onto the local file so the next
 * check succeeds. Uploads go through uploadFileToRemote, which picks a single request or streaming
 * by file size.
 */
package com.intellij.jupyter.core.jupyter.remote.vfs.file

import com.intellij.jupyter.core.jupyter.JupyterRemoteBundle
import com.intellij.jupyter.core.jupyter.connections.filecontentsapi.model.JupyterFileInfo
import com.intellij.jupyter.core.jupyter.connections.fus.JupyterConnectionsCollector
import com.intellij.jupyter.core.jupyter.notification.JupyterNotification
import com.intellij.jupyter.core.jupyter.remote.vfs.JupyterRemoteVirtualFile
import com.intellij.jupyter.core.jupyter.remote.vfs.utils.getFileContentsApi
import com.intellij.notebooks.core.remote.JupyterRemotePath
import com.intellij.openapi.application.edtWriteAction
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.newvfs.NewVirtualFile
import com.intellij.openapi.vfs.readBytes
import com.intellij.platform.util.progress.reportRawProgress
import com.intellij.util.io.copyToAsync

object JupyterContentSyncHelper {
  // 20 MB
  private const val UPLOAD_BATCH_SIZE_BYTES = 20 * 1024 * 1024

  /**
   * Failures on this upload path are shown in an error dialog and logged rather than rethrown to
   * the caller.
   */
  suspend fun syncRemoteFileFromLocal(file: JupyterRemoteVirtualFile) {
    try {
      if (checkIsRemoteFileSynced(file)) {
        return
      }

      val startMillis = System.currentTimeMillis()
      val localFile = file.localFile
      val path = file.remotePath
      val remoteFileInfo = uploadFileToRemote(localFile, path)
      // The timestamp is copied only for a NewVirtualFile; if the server gives no lastModified,
      // the old stamp stays and the next check reports the file as unsynced.
      if (localFile is NewVirtualFile) {
        // Keep the local timestamp in line with the server's one, see checkIsRemoteFileSynced
        localFile.timeStamp = remoteFileInfo.lastModified ?: localFile.timeStamp
      }

      JupyterConnectionsCollector.logFsUpload(localFile.fileType, localFile.length, System.currentTimeMillis() - startMillis)
    }
    catch (e: Exception) {
      JupyterNotification.showErrorDialog(null, e)
      thisLogger().error("Cannot save file", e)
    }
  }

  /**
   * Unlike the upload path, failures here propagate: a missing API, a missing node or missing
   * bytes each throw.
   */
  suspend fun syncRemoteFileFromServer(file: JupyterRemoteVirtualFile) {
    if (file.isDirectory) return
    if (checkIsRemoteFileSynced(file)) {
      return
    }

    val start = System.currentTimeMillis()

    val api = checkNotNull(file.api) { "Contents API is not available" }
    val path = file.remotePath
    val localFile = file.localFile
    val remoteFileInfo = reportRawProgress { rawProgressReporter ->
      rawProgressReporter.text(JupyterRemoteBundle.message("Jupyter.remote.download.file.from.server.progress.text", localFile.name))
      api.getFileNode(path, withFileContent = true)
      ?: throw IllegalStateException("File $path not found")
    }
    val remoteFileBytes = remoteFileInfo.bytes ?: throw IllegalStateException("Cannot get content for file $path")
    // VFS content changes require a write action on the EDT. The local file is opened only once the
    // content is downloaded, so a failed download leaves it as it was.
    edtWriteAction {
      localFile.getOutputStream(this).use { it.write(remoteFileBytes) }
    }
    // The file must be a NewVirtualFile; any other type throws at this cast, after its content has
    // already been written.
    localFile as NewVirtualFile
    // Keep the local timestamp in line with the server's one, see checkIsRemoteFileSynced
    localFile.timeStamp = remoteFileInfo.lastModified ?: localFile.timeStamp

    JupyterConnectionsCollector.logFsDownload(localFile.fileType, localFile.length, System.currentTimeMillis() - start)
  }

  suspend fun checkIsRemoteFileSynced(file: JupyterRemoteVirtualFile): Boolean {
    val api = file.api ?: return false
    val path = file.remotePath
    val localFile = file.localFile

    // A root path with no parent invalidates itself.
    val parentPath = path.parent ?: path

    api.invalidateForPath(parentPath)
    val remoteFileInfo = api.getFileNode(path, withFileContent = false) ?: return false
    val remoteFileLastModified = remoteFileInfo.lastModified
    // A missing server stamp counts as unsynced, so a file the server reports without lastModified
    // is transferred on every sync.
    return localFile.timeStamp == remoteFileLastModified && remoteFileLastModified != null
  }

  suspend fun uploadFileToRemote(localFile: VirtualFile, remotePath: JupyterRemotePath): JupyterFileInfo =
    reportRawProgress { rawProgressReporter ->
      rawProgressReporter.text(JupyterRemoteBundle.message("Jupyter.remote.save.file.to.server.progress.text", localFile.name))

      val api = getFileContentsApi(remotePath) ?: throw IllegalStateException("Contents API is not available")
      val localFileInputStream = localFile.inputStream
      val uploadSize = localFile.length
      // Files below 40 MB are sent in a single request
      if (uploadSize < 41943040L) {
        // The stream opened above is not used on this branch, so it is closed before readBytes
        // loads the content.
        localFileInputStream.close()
        api.writeFileBytes(remotePath, localFile.readBytes())
      }
      else {
        val fileWriter = api.fileWriter(remotePath)
        localFileInputStream.use { fileInputStream ->
          fileWriter.use { writer ->
            fileInputStream.copyToAsync(writer, bufferSize = UPLOAD_BATCH_SIZE_BYTES, onWriteProgress = { copiedBytes ->
              rawProgressReporter.fraction(copiedBytes.toDouble() / uploadSize)
            })
          }
        }
        // fileInfo is read after use has closed the writer; a null value throws.
        fileWriter.fileInfo ?: throw IllegalStateException("Cannot get saved file ${localFile.name}")
      }
    }

}
