// Stand-in for the notebook platform's PSI file of a Jupyter notebook, so that the plug-in runs outside the IDE.
package org.jetbrains.plugins.notebooks.psi.jupyter.psi

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.core.impl.file.JupyterNotebookLanguageUtils
import com.intellij.lang.Language
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import org.jetbrains.plugins.notebooks.psi.core.api.psi.NotebookPsiFile
import org.jetbrains.plugins.notebooks.psi.jupyter.psi.impl.JupyterPsiCellImpl

/** Cells follow the document's cell lines; the language is the notebook's (Python unless set). */
class JupyterFile(project: Project, virtualFile: VirtualFile) :
  PsiFile(project, virtualFile, Language.findLanguageByID("Python") ?: Language.ANY), NotebookPsiFile {
  override val language: Language get() = JupyterNotebookLanguageUtils.getNotebookLanguage(virtualFile) ?: super.language

  /** The notebook file behind this PSI, when it is loaded as one. */
  val notebookVirtualFile: BackedNotebookVirtualFile? get() = BackedNotebookVirtualFile.takeIfBacked(virtualFile)

  val cells: List<JupyterPsiCell> get() = NotebookCellLines.get(fileDocument).intervals.map { JupyterPsiCellImpl(this, it) }

  override fun findNotebookPsiCellAt(offset: Int): JupyterPsiCell? {
    val document = fileDocument
    if (offset !in 0..document.textLength) return null
    return NotebookCellLines.get(document).getCellByLineNumber(document.getLineNumber(offset))?.let { JupyterPsiCellImpl(this, it) }
  }
}
