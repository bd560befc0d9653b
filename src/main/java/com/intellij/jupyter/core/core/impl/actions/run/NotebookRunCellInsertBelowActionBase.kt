/*
 * Frontend base for run-and-insert-below editor actions. The given handler does the work, and
 * update goes through an updater built once per instance.
 */
package com.intellij.jupyter.core.core.impl.actions.run

import com.intellij.jupyter.core.core.impl.actions.JupyterActonUpdater
import com.intellij.jupyter.core.core.impl.actions.getJupyterActionUpdater
import com.intellij.notebooks.ui.editor.actions.JupyterEditorAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.editor.actionSystem.EditorAction

/**
 * Runs the cell and then inserts a new code cell below.
 */
abstract class NotebookRunCellInsertBelowActionBase(handler: NotebookRunCellInsertBelowActionHandler) : EditorAction(handler),
                                                                                                        JupyterEditorAction,
                                                                                                        ActionRemoteBehaviorSpecification.Frontend {
  /**
   * createActionUpdater is called while this base class is being constructed, so an override runs
   * before the subclass's own properties are initialized and must not read them.
   */
  private val actionUpdater = createActionUpdater()

  // Disabled while the notebook is under the debugger
  open fun createActionUpdater(): JupyterActonUpdater = getJupyterActionUpdater().derive {
    addEnabledProvider { _, event -> NotebookActionHandler.isNotUnderDebugger(event) }
  }

  /**
   * Declared final so that subclasses change enablement only by overriding createActionUpdater.
   */
  final override fun update(e: AnActionEvent): Unit = actionUpdater.update(this, e)
}
