// Stand-in for the host IDE's PSI folders, so that the plug-in runs outside the IDE.
package com.intellij.psi

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile

open class PsiDirectory(override val project: Project, override val virtualFile: VirtualFile) : PsiFileSystemItem {
  override val text: String get() = ""
  override val textRange: TextRange get() = TextRange(0, 0)
  override val containingFile: PsiFile? get() = null
}
