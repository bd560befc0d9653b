/*
 * Frontend side of run-all-below: the update logic governs enablement and execution goes to the
 * handler passed in. It adds only the debugger rule to the shared Jupyter updater's checks.
 */
package com.intellij.jupyter.core.core.impl.actions.run

import com.intellij.jupyter.core.core.impl.actions.JupyterActonUpdater
import com.intellij.jupyter.core.core.impl.actions.getJupyterActionUpdater
import com.intellij.notebooks.ui.editor.actions.JupyterEditorAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.editor.actionSystem.EditorAction
import com.intellij.openapi.editor.actionSystem.EditorActionHandler

@Suppress("DEPRECATION")
abstract class NotebookRunAllBelowActionBase(handler: EditorActionHandler) : EditorAction(handler),
                                                                             JupyterEditorAction,
                                                                             ActionRemoteBehaviorSpecification.Frontend {
  /**
   * The shared updater extended with the debugger provider from configureBelowUpdater.
   */
  private val actionUpdater = getJupyterActionUpdater().derive(::configureBelowUpdater)

  override fun update(event: AnActionEvent) {
    actionUpdater.update(this, event)
  }

  private fun isNotUnderDebuggerEnabled(action: JupyterEditorAction, e: AnActionEvent): Boolean {
    return NotebookActionHandler.isNotUnderDebugger(e)
  }

  private fun configureBelowUpdater(builder: JupyterActonUpdater.Builder) {
    // Unlike run-all-above there is no cell-index check, so the action stays enabled at any
    // selected cell, including the last, when no debugger session is active.
    builder.addEnabledProvider(this::isNotUnderDebuggerEnabled)
  }
}
