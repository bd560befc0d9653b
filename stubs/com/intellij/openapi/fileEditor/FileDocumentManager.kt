// Stand-in for the host IDE's file-to-document binding and saving, so that the plug-in runs outside the IDE.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.impl.LoadTextUtil
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.limits.FileSizeLimit
import com.intellij.openapi.vfs.transformer.TextPresentationTransformer

class FileDocumentManager {
  private val fileKey = Key.create<VirtualFile>("FILE")
  private val documentKey = Key.create<Document>("DOCUMENT")
  private val savedStampKey = Key.create<Long>("SAVED_STAMP")

  fun getCachedDocument(file: VirtualFile): Document? = file.getUserData(documentKey)

  /** Loads the file's text (through its presentation transformer) into a document, once per file. */
  @Synchronized
  fun getDocument(file: VirtualFile): Document? {
    getCachedDocument(file)?.let { return it }
    if (file.isDirectory || file.fileType.isBinary || file.length > FileSizeLimit.getContentLoadLimit(file.extension)) return null
    val document = Document(LoadTextUtil.loadText(file))
    document.putUserData(fileKey, file)
    document.putUserData(savedStampKey, document.modificationStamp)
    file.putUserData(documentKey, document)
    return document
  }

  fun getFile(document: Document): VirtualFile? = document.getUserData(fileKey)

  fun isDocumentUnsaved(document: Document): Boolean = document.getUserData(savedStampKey) != document.modificationStamp

  /** Counts [document] as unsaved until its next save, although its text is unchanged. */
  fun markUnsaved(document: Document) {
    document.putUserData(savedStampKey, -1L)
  }

  /** Writes the document back: the transformer's persistent form, else the text with the file's line separator. */
  fun saveDocument(document: Document) {
    val file = getFile(document) ?: return
    runWriteAction {
      stripTrailingSpaces(document, file)
      val transformer = TextPresentationTransformer.forFile(file)
      val separator = LoadTextUtil.detectLineSeparator(file, false) ?: "\n"
      val text = transformer?.toPersistent(document.charsSequence, file)?.toString()
                 ?: document.getText().replace("\n", separator)
      file.setBinaryContent(text.toByteArray(file.charset))
      document.putUserData(savedStampKey, document.modificationStamp)
    }
  }

  /** The host's strip-on-save (here of every line), unless a `trailingSpacesOptionsProvider` turns it off for the file. */
  private fun stripTrailingSpaces(document: Document, file: VirtualFile) {
    val options = ProjectManager.getInstance().openProjects.firstNotNullOfOrNull { project ->
      TrailingSpacesOptionsProvider.EP_NAME.extensionList.firstNotNullOfOrNull { it.getOptions(project, file) }
    }
    // Only stripTrailingSpaces is read here; ensureNewLineAtEOF, removeTrailingBlankLines,
    // changedLinesOnly and keepTrailingSpacesOnCaretLine are ignored, though the host honours
    // them.
    if (options?.stripTrailingSpaces == false) return
    val text = document.getText()
    for (line in document.lineCount - 1 downTo 0) {
      val end = document.getLineEndOffset(line)
      val start = text.substring(document.getLineStartOffset(line), end).trimEnd(' ', '\t').length + document.getLineStartOffset(line)
      if (start < end) document.deleteString(start, end)
    }
  }

  companion object {
    @JvmStatic
    fun getInstance(): FileDocumentManager = ApplicationManager.getApplication().getService(FileDocumentManager::class.java)
  }
}
