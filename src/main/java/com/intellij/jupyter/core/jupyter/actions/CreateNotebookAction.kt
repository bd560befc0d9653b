/*
 * Resolves a target directory, asks the user for a name and passes the internal notebook template
 * to the creation helper. A refused creation becomes an error dialog instead of an exception.
 */
package com.intellij.jupyter.core.jupyter.actions

import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.jupyter.core.jupyter.JupyterBundle
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.guessProjectDir
import com.intellij.openapi.ui.Messages
import com.intellij.psi.PsiManager
import com.intellij.util.IncorrectOperationException

/** Creates a notebook from the notebook template in the current file's folder (else the project's), under the name asked for, and opens it. */
class CreateNotebookAction : DumbAwareAction() {
  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    // The parent of the selected file is taken even when the selection is a folder, so choosing a
    // folder places the notebook beside it, not inside it.
    val folder = e.getData(CommonDataKeys.VIRTUAL_FILE)?.parent ?: project.guessProjectDir() ?: return
    val directory = PsiManager.getInstance(project).findDirectory(folder) ?: return
    val title = JupyterBundle.message("action.CreateNotebookAction.text")
    // A cancelled dialog returns null, which ends the action without creating anything.
    val name = Messages.showInputDialog(project, JupyterBundle.message("action.CreateNotebookAction.name"), title, null) ?: return
    val template = FileTemplateManager.getInstance(project).getInternalTemplate(TEMPLATE_NAME)
    try {
      createFileFromTemplateWithProperties(name, template, directory, null, emptyMap(), logger<CreateNotebookAction>())
    }
    catch (ex: IncorrectOperationException) {
      // Only IncorrectOperationException is caught; its message, or an empty text, is shown under
      // the action's title.
      Messages.showErrorDialog(project, ex.message.orEmpty(), title)
    }
  }

  companion object {
    const val TEMPLATE_NAME: String = "Jupyter Notebook"
  }
}
