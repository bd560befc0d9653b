package com.intellij.jupyter.core.jupyter.helper

import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile
import org.jetbrains.plugins.notebooks.psi.jupyter.psi.JupyterFile
import org.jetbrains.plugins.notebooks.psi.jupyter.psi.JupyterPsiCell

/** The cell PSI of notebook files. */
object JupyterPsiUtils {
  /** The cells of [psiFile] in order; null when it is not a notebook's PSI. */
  fun getPsiCells(psiFile: PsiFile): List<JupyterPsiCell>? = (psiFile as? JupyterFile)?.cells

  /**
   * Null when the editor's file is not a notebook PSI file or the index is out of range.
   */
  fun getPsiCell(editor: Editor, jupyterCellIndex: Int): JupyterPsiCell? {
    val psiFile = editor.notebookPsiFileFromProviders as? PsiFile ?: return null
    return getPsiCells(psiFile)?.getOrNull(jupyterCellIndex)
  }
}
