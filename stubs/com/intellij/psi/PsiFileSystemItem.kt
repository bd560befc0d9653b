// Stand-in for the host IDE's PSI of files and folders, so that the plug-in runs outside the IDE.
package com.intellij.psi

import com.intellij.openapi.vfs.VirtualFile

interface PsiFileSystemItem : PsiElement {
  val virtualFile: VirtualFile?
  val name: String get() = virtualFile?.name ?: ""
}
