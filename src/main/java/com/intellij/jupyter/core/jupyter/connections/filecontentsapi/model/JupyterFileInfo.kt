/*
 * Parses one contents-API JSON entry into a JupyterFileInfo, calling itself on each item of a
 * directory's content list to build children.
 */
package com.intellij.jupyter.core.jupyter.connections.filecontentsapi.model

import com.fasterxml.jackson.databind.JsonNode
import java.time.Instant
import java.util.Base64

/**
 * One entry of the contents API. [bytes] is set for a file read with content, [children] for a directory read with
 * content; [lastModified] is in epoch milliseconds.
 */
class JupyterFileInfo(
  val path: String,
  val type: JupyterFsFileType,
  val lastModified: Long?,
  val bytes: ByteArray?,
  val children: List<JupyterFileInfo>?,
) {
  /**
   * The text after the last '/'. For "a/b.ipynb" this gives "b.ipynb"; a path with no slash is
   * returned whole.
   */
  val name: String get() = path.substringAfterLast('/')
  val isDirectory: Boolean get() = type == JupyterFsFileType.DIRECTORY

  companion object {
    fun fromJson(node: JsonNode): JupyterFileInfo {
      // A missing or unknown type is treated as FILE.
      val type = JupyterFsFileType.of(node.path("type").asText(null))
      // A JSON null content is treated the same as no content.
      val content = node.get("content")?.takeIf { !it.isNull }
      // Bytes are chosen by format. Base64 is decoded with the MIME decoder, which accepts line
      // breaks. A text value becomes its UTF-8 bytes. Any other node, such as a notebook given as
      // a JSON object, becomes the UTF-8 bytes of its JSON text. Directories never get bytes.
      val bytes = when {
        content == null || type == JupyterFsFileType.DIRECTORY -> null
        node.path("format").asText() == JupyterFsFileFormat.BASE64.value -> Base64.getMimeDecoder().decode(content.asText())
        content.isTextual -> content.asText().toByteArray()
        else -> content.toString().toByteArray()
      }
      // A last_modified value that does not parse becomes null, so a bad date does not stop the
      // entry from being read.
      return JupyterFileInfo(
        path = node.path("path").asText(),
        type = type,
        lastModified = node.get("last_modified")?.asText()?.let { runCatching { Instant.parse(it).toEpochMilli() }.getOrNull() },
        bytes = bytes,
        children = if (type == JupyterFsFileType.DIRECTORY) content?.map(::fromJson) else null,
      )
    }
  }
}
