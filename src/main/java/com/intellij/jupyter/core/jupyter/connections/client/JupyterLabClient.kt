/*
 * Carries out remote file operations over the server's api/contents endpoint through
 * JupyterClientManager.request. REST errors become IOException, except a 404 on lookup, which
 * means the file does not exist. A metadata cache keyed by path serves lookups made without
 * content. Every changing call first removes its own path from the cache, and invalidateForPath
 * clears a path together with its descendants. Copies download the whole file and upload it again.
 */
package com.intellij.jupyter.core.jupyter.connections.client

import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.jupyter.core.jackson
import com.intellij.jupyter.core.jupyter.connections.filecontentsapi.FileContentsApi
import com.intellij.jupyter.core.jupyter.connections.filecontentsapi.FileWriterOutputStream
import com.intellij.jupyter.core.jupyter.connections.filecontentsapi.FileWriterOutputStreamImpl
import com.intellij.jupyter.core.jupyter.connections.filecontentsapi.model.JupyterFileInfo
import com.intellij.jupyter.core.jupyter.connections.filecontentsapi.model.JupyterFsFileFormat
import com.intellij.jupyter.core.jupyter.connections.filecontentsapi.model.JupyterFsFileType
import com.intellij.jupyter.core.jupyter.connections.http.HttpSession
import com.intellij.jupyter.core.jupyter.connections.http.JupyterRestClientErrorResponseException
import com.intellij.notebooks.core.remote.JupyterRemotePath
import java.io.IOException
import java.net.URLEncoder
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap

/** The contents API (`api/contents`) of the server of [client]; metadata lookups are cached until invalidated. */
class JupyterLabClient(private val client: JupyterClientManager) : FileContentsApi {
  private val metadata = ConcurrentHashMap<String, JupyterFileInfo>()

  override suspend fun getFileNode(path: JupyterRemotePath, withFileContent: Boolean): JupyterFileInfo? {
    // Only metadata lookups read and fill the cache; a request with content always goes to the
    // server.
    if (!withFileContent) metadata[path.jupyterPath]?.let { return it }
    val node = try {
      client.request(HttpSession.Method.GET, url(path.jupyterPath) + "?content=" + (if (withFileContent) 1 else 0))
    }
    catch (e: JupyterRestClientErrorResponseException) {
      if (e.code == 404) return null
      throw IOException(e.message, e)
    }
    return JupyterFileInfo.fromJson(node).also { if (!withFileContent) metadata[path.jupyterPath] = it }
  }

  override fun invalidateForPath(path: JupyterRemotePath) {
    val prefix = path.jupyterPath.trimEnd('/')
    // For a/b this removes a/b and a/b/..., but not a/bc; an empty prefix (the root) clears every
    // entry.
    metadata.keys.removeIf { it == prefix || prefix.isEmpty() || it.startsWith("$prefix/") }
  }

  override fun fileWriter(path: JupyterRemotePath): FileWriterOutputStream = FileWriterOutputStreamImpl(this, path)

  override suspend fun writeFileBytes(path: JupyterRemotePath, bytes: ByteArray): JupyterFileInfo =
    uploadWithTextContent(path.jupyterPath, JupyterFsFileType.FILE, Base64.getEncoder().encodeToString(bytes), JupyterFsFileFormat.BASE64, null)

  override suspend fun createDirectory(path: JupyterRemotePath): JupyterFileInfo? =
    change(path.jupyterPath, HttpSession.Method.PUT, jackson.createObjectNode().put("type", JupyterFsFileType.DIRECTORY.value))

  override suspend fun delete(path: JupyterRemotePath) {
    change(path.jupyterPath, HttpSession.Method.DELETE, null)
  }

  override suspend fun rename(oldPath: JupyterRemotePath, newPath: JupyterRemotePath): JupyterFileInfo? {
    // Cache entries at and below the target path are dropped before the move; change then drops
    // the source path's own entry.
    invalidateForPath(newPath)
    return change(oldPath.jupyterPath, HttpSession.Method.PATCH, jackson.createObjectNode().put("path", newPath.jupyterPath))
  }

  override suspend fun copy(originalPath: JupyterRemotePath, targetPath: JupyterRemotePath): JupyterFileInfo? {
    // Reads the whole file with its content; a missing source gives null and nothing is written.
    val bytes = getFileNode(originalPath, true)?.bytes ?: return null
    return writeFileBytes(targetPath, bytes)
  }

  /** Saves [content] at [path]; a [chunk] number uploads in parts (1, 2, .. and -1 for the last). */
  suspend fun uploadWithTextContent(path: String, fileType: JupyterFsFileType, content: String, format: JupyterFsFileFormat, chunk: Int?): JupyterFileInfo {
    val body = jackson.createObjectNode().put("type", fileType.value).put("format", format.value).put("content", content)
    if (chunk != null) body.put("chunk", chunk)
    // An empty answer becomes an IOException, so callers always get file info back.
    return change(path, HttpSession.Method.PUT, body) ?: throw IOException("No answer for $path")
  }

  private suspend fun change(path: String, method: HttpSession.Method, body: ObjectNode?): JupyterFileInfo? {
    // The entry is removed before the call, so even a failed change leaves no cached metadata for
    // this path.
    metadata.remove(path)
    val node = try {
      client.request(method, url(path), body)
    }
    catch (e: JupyterRestClientErrorResponseException) {
      throw IOException(e.message, e)
    }
    return if (node.isEmpty) null else JupyterFileInfo.fromJson(node)
  }

  private fun url(path: String): String =
    "api/contents/" + path.trim('/').split('/').joinToString("/") { URLEncoder.encode(it, Charsets.UTF_8).replace("+", "%20") }
}
