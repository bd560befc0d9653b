// Stand-in for the notebook platform's PSI cell implementation, so that the plug-in runs outside the IDE.
package org.jetbrains.plugins.notebooks.psi.jupyter.psi.impl

import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.ScrollType
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import org.jetbrains.plugins.notebooks.psi.jupyter.psi.JupyterPsiCell

/** A cell over the file's document: its text range spans the cell's lines, marker included. */
class JupyterPsiCellImpl(override val containingFile: PsiFile, override val interval: NotebookCellLines.Interval) : JupyterPsiCell {
  override val project: Project get() = containingFile.project
  override val textRange: TextRange
    get() {
      val document = containingFile.fileDocument
      return TextRange(document.getLineStartOffset(interval.lines.first), document.getLineEndOffset(interval.lines.last))
    }
  override val text: String get() = containingFile.fileDocument.getText(textRange)

  override fun navigate(requestFocus: Boolean) {
    val file = containingFile.virtualFile
    FileEditorManager.getInstance(project).openFile(file, requestFocus)
    val document = containingFile.fileDocument
    val offset = interval.getContentRange(document).startOffset
    EditorFactory.getInstance().getEditors(document, project).forEach { editor ->
      editor.caretModel.moveToOffset(offset)
      editor.scrollingModel.scrollToCaret(ScrollType.CENTER)
    }
  }

  /** The cell's source without its marker line. */
  val source: String get() = interval.getContentText(containingFile.fileDocument)
  val type get() = interval.type
}
