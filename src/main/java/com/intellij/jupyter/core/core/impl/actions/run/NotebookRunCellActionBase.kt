/*
 * Shared frontend base for run-cell editor actions. The supplied EditorActionHandler does the
 * work, while update is delegated to a per-instance updater derived from the common Jupyter
 * updater.
 */
package com.intellij.jupyter.core.core.impl.actions.run

import com.intellij.jupyter.core.core.impl.actions.getJupyterActionUpdater
import com.intellij.notebooks.ui.editor.actions.JupyterEditorAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.editor.actionSystem.EditorAction
import com.intellij.openapi.editor.actionSystem.EditorActionHandler

abstract class NotebookRunCellActionBase(handler: EditorActionHandler) : EditorAction(handler), JupyterEditorAction, ActionRemoteBehaviorSpecification.Frontend {
  // Disabled while the notebook is under the debugger
  private val actionUpdater = getJupyterActionUpdater().derive {
    // Adds an enabled check on top of the common Jupyter updater: the action is disabled whenever
    // isNotUnderDebugger returns false for the event.
    addEnabledProvider { _, event -> NotebookActionHandler.isNotUnderDebugger(event) }
  }

  override fun update(event: AnActionEvent): Unit = actionUpdater.update(this, event)
}
