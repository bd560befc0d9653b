/*
 * Backend-only action that carries out run-all-above: it takes the run-actions handler through the
 * utility using the event's data context and calls runAllAbove on it. Its registered id must equal
 * this class's simple name, since the frontend handler looks it up that way.
 */
package com.intellij.jupyter.core.core.impl.actions.run

import com.intellij.jupyter.core.core.api.actions.NotebookEditorRunActionsHandler
import com.intellij.jupyter.core.core.impl.actions.NotebookCellLinesActionUtil
import com.intellij.notebooks.ui.editor.actions.JupyterEditorAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.project.DumbAwareAction

@Suppress("DEPRECATION")
class NotebookRunAllAboveBackendAction : DumbAwareAction(), JupyterEditorAction, ActionRemoteBehaviorSpecification.BackendOnly {
  override fun actionPerformed(e: AnActionEvent) {
    NotebookCellLinesActionUtil.withRunActionsHandler(e.dataContext, NotebookEditorRunActionsHandler::runAllAbove)
  }
}
