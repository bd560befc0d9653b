// Stand-in for the notebook platform's PSI of notebook files, so that the plug-in runs outside the IDE.
package org.jetbrains.plugins.notebooks.psi.core.api.psi

import com.intellij.psi.PsiElement

interface NotebookPsiFile {
  /** The cell that holds [offset], or null. */
  fun findNotebookPsiCellAt(offset: Int): PsiElement?
}
