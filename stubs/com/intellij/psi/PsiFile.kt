// Stand-in for the host IDE's PSI files (a file's document with its language), so that the plug-in runs outside the IDE.
package com.intellij.psi

import com.intellij.lang.Language
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile

open class PsiFile(override val project: Project, override val virtualFile: VirtualFile, open val language: Language) : UserDataHolderBase(), PsiFileSystemItem {
  /** The file's document (the text the editor shows). */
  val fileDocument: Document get() = FileDocumentManager.getInstance().getDocument(virtualFile) ?: error("No document for $virtualFile")
  val fileType: FileType get() = virtualFile.fileType
  val viewProvider: FileViewProvider get() = FileViewProvider(this)
  val containingDirectory: PsiDirectory? get() = virtualFile.parent?.let { PsiDirectory(project, it) }
  override val text: String get() = fileDocument.getText()
  override val textRange: TextRange get() = TextRange(0, fileDocument.textLength)
  override val containingFile: PsiFile get() = this
  override val isValid: Boolean get() = virtualFile.isValid
  override fun toString(): String = "PsiFile:${virtualFile.name}"
}
