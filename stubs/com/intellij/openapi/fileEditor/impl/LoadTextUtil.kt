// Stand-in for the host IDE's file text loading, so that the plug-in runs outside the IDE.
package com.intellij.openapi.fileEditor.impl

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.transformer.TextPresentationTransformer

object LoadTextUtil {
  /** The first line separator of the file's content ("\n", "\r\n" or "\r"), or null when it has none. */
  @JvmStatic
  fun detectLineSeparator(file: VirtualFile, checkFile: Boolean): String? {
    file.detectedLineSeparator?.let { return it }
    if (!checkFile || !file.isValid) return null
    val text = String(file.contentsToByteArray(), file.charset)
    val index = text.indexOfFirst { it == '\n' || it == '\r' }
    if (index < 0) return null
    return (if (text[index] == '\r') if (text.getOrNull(index + 1) == '\n') "\r\n" else "\r" else "\n").also { file.detectedLineSeparator = it }
  }

  /** The file's text as the editor shows it: line separators made "\n", then the registered transformer applied. */
  @JvmStatic
  fun loadText(file: VirtualFile): CharSequence {
    // A byte order mark stays in the text here, while the host leaves it out.
    val text = String(file.contentsToByteArray(), file.charset)
    detectLineSeparator(file, true)
    val normalized = text.replace("\r\n", "\n").replace('\r', '\n')
    return TextPresentationTransformer.forFile(file)?.fromPersistent(normalized, file) ?: normalized
  }
}
