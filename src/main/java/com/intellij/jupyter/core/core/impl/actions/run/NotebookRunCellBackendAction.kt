/*
 * Backend-only action, usable during indexing, that runs the cell at the current position by
 * passing the event's data context and runCell to withRunActionsHandler. Frontend run handlers
 * reach it through ActionUtil.performAction, using its simple class name as the id.
 */
package com.intellij.jupyter.core.core.impl.actions.run

import com.intellij.jupyter.core.core.api.actions.NotebookEditorRunActionsHandler
import com.intellij.jupyter.core.core.impl.actions.NotebookCellLinesActionUtil
import com.intellij.notebooks.ui.editor.actions.JupyterEditorAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.project.DumbAwareAction

class NotebookRunCellBackendAction : DumbAwareAction(), JupyterEditorAction, ActionRemoteBehaviorSpecification.BackendOnly {
  override fun actionPerformed(e: AnActionEvent) {
    NotebookCellLinesActionUtil.withRunActionsHandler(e.dataContext, NotebookEditorRunActionsHandler::runCell)
  }
}
