// Stand-in for the host IDE's document-to-PSI binding, so that the plug-in runs outside the IDE.
package com.intellij.psi

import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project

/** PSI follows documents at once here, so everything is always committed. */
class PsiDocumentManager(val project: Project) {
  fun getPsiFile(document: Document): PsiFile? = FileDocumentManager.getInstance().getFile(document)?.let { PsiManager.getInstance(project).findFile(it) }

  fun getDocument(file: PsiFile): Document? = FileDocumentManager.getInstance().getDocument(file.virtualFile)

  fun commitDocument(document: Document) {}

  /** Runs [action] at once: documents are always committed here. */
  fun performForCommittedDocument(document: Document, action: Runnable) = action.run()

  companion object {
    @JvmStatic
    fun getInstance(project: Project): PsiDocumentManager = project.getService(PsiDocumentManager::class.java)
  }
}
