/*
 * Builds a popup menu that offers one language-switch action for each notebook-language provider
 * that applies to the current notebook. update shows the group only when the event resolves to a
 * notebook file and at least one provider extension is registered. getChildren then filters the
 * registered providers with isApplicable against the loaded notebook and wraps each match in a
 * ChangeToLanguageAction. Both steps run on the background update thread.
 */
package com.intellij.jupyter.core.jupyter.actions

import com.intellij.ide.actions.NonEmptyActionGroup
import com.intellij.jupyter.core.jupyter.JupyterBundle
import com.intellij.jupyter.core.jupyter.helper.getNotebookFile
import com.intellij.jupyter.core.jupyter.lang.NotebookLanguageProvider
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAware

class ChangeNotebookLanguageActions : NonEmptyActionGroup(), DumbAware {
    init {
        isPopup = true
        templatePresentation.text = JupyterBundle.message("action.ChangeNotebookLanguageAction.text")
        templatePresentation.description = JupyterBundle.message("action.ChangeNotebookLanguageAction.description")
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    override fun update(e: AnActionEvent) {
        val file = e.getNotebookFile()
        // The registered-provider check ignores applicability, so the group can still be visible
        // when getChildren would return no actions.
        e.presentation.isEnabledAndVisible = file != null && NotebookLanguageProvider.EP_NAME.hasAnyExtensions()
    }

    /**
     * Yields no children when there is no event, no notebook file, or a file whose notebook is not
     * loaded. Otherwise the children keep the order of the extension list.
     */
    override fun getChildren(e: AnActionEvent?): Array<AnAction> {
        if (e == null) {
            return EMPTY_ARRAY
        }

        val file = e.getNotebookFile() ?: return EMPTY_ARRAY
        val notebook = file.notebookOrNull ?: return EMPTY_ARRAY

        return NotebookLanguageProvider.EP_NAME.extensionList.filter { it.isApplicable(notebook) }.map { ChangeToLanguageAction(it) }.toTypedArray()
    }
}
