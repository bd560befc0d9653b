// Stand-in for the notebook platform's PSI of a notebook cell, so that the plug-in runs outside the IDE.
package org.jetbrains.plugins.notebooks.psi.jupyter.psi

import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.psi.PsiElement

interface JupyterPsiCell : PsiElement {
  /** The cell's interval in the document. */
  val interval: NotebookCellLines.Interval

  /** Opens the cell's file and puts the caret of its editors at the start of the cell's source. */
  fun navigate(requestFocus: Boolean)
}
