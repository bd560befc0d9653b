package com.intellij.jupyter.core.core.impl.actions.run

import com.intellij.jupyter.core.core.impl.actions.getJupyterActionUpdater
import com.intellij.notebooks.ui.editor.actions.JupyterEditorAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.editor.actionSystem.EditorAction

/**
 * Runs the cell and moves to the cell below, inserting a new code cell if there is none.
 */
abstract class NotebookRunCellSelectBelowActionBase(handler: NotebookRunCellSelectBelowActionHandler) : EditorAction(handler),
                                                                                                        JupyterEditorAction,
                                                                                                        ActionRemoteBehaviorSpecification.Frontend {
  // Disabled while the notebook is under the debugger
  private val actionUpdater = getJupyterActionUpdater().derive {
    // Each update checks this against the current event, so the action stays disabled while a
    // debug session holds the notebook.
    addEnabledProvider { _, event -> NotebookActionHandler.isNotUnderDebugger(event) }
  }

  /**
   * Unlike the insert-below base, update is not final here and the updater cannot be overridden.
   */
  override fun update(event: AnActionEvent): Unit = actionUpdater.update(this, event)
}
