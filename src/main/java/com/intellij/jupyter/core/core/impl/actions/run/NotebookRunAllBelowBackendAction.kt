/*
 * Backend-only action that runs the current notebook cell and every cell below it. It is usable
 * during indexing, and it passes the event's data context and the runAllBelow method reference to
 * NotebookCellLinesActionUtil.withRunActionsHandler.
 */
package com.intellij.jupyter.core.core.impl.actions.run

import com.intellij.jupyter.core.core.api.actions.NotebookEditorRunActionsHandler
import com.intellij.jupyter.core.core.impl.actions.NotebookCellLinesActionUtil
import com.intellij.notebooks.ui.editor.actions.JupyterEditorAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.project.DumbAwareAction

class NotebookRunAllBelowBackendAction : DumbAwareAction(), JupyterEditorAction, ActionRemoteBehaviorSpecification.BackendOnly {
  override fun actionPerformed(e: AnActionEvent) {
    NotebookCellLinesActionUtil.withRunActionsHandler(e.dataContext, NotebookEditorRunActionsHandler::runAllBelow)
  }
}
