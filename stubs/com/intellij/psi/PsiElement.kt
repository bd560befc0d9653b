// Stand-in for the host IDE's PSI elements, so that the plug-in runs outside the IDE.
package com.intellij.psi

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange

interface PsiElement {
  val project: Project
  val textRange: TextRange
  val text: String
  val textOffset: Int get() = textRange.startOffset
  val containingFile: PsiFile?
  val isValid: Boolean get() = true
}
