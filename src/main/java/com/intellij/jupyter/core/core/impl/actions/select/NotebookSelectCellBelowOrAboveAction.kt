/*
 * Moves the cell selection one cell in the fixed direction given to the constructor. The updater
 * enables the action only inside a Jupyter file and only when JupyterActionHelper finds a next
 * interval in that direction. actionPerformed passes the same direction to performSelectCell, so
 * the enablement check and the move agree.
 */
package com.intellij.jupyter.core.core.impl.actions.select

import com.intellij.jupyter.core.core.impl.actions.JupyterActonUpdater
import com.intellij.jupyter.core.core.impl.actions.getJupyterActionUpdater
import com.intellij.jupyter.core.fus.LoggableNotebookAction
import com.intellij.jupyter.core.jupyter.actions.ActionDestination
import com.intellij.jupyter.core.jupyter.helper.JupyterActionHelper
import com.intellij.jupyter.core.jupyter.helper.inJupyterFile
import com.intellij.notebooks.ui.editor.actions.JupyterEditorAction
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.project.DumbAwareAction

/**
 * Moves the cell selection in the given direction; both enablement and the action itself
 * use it.
 */
sealed class NotebookSelectCellBelowOrAboveAction(
  private val direction: ActionDestination,
) : DumbAwareAction(), ActionRemoteBehaviorSpecification.Frontend, LoggableNotebookAction, JupyterEditorAction {

  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun isNotSelectionRelatedAction(): Boolean = false

  /**
   * Built eagerly while the object is constructed, unlike the lazy updater in the selection base
   * class.
   */
  private val actionUpdater: JupyterActonUpdater = createActionUpdater()

  final override fun update(event: AnActionEvent) {
    actionUpdater.update(this, event)
  }

  open fun createActionUpdater(): JupyterActonUpdater =
    getJupyterActionUpdater()
      .derive {
        addEnabledProvider { _, e -> e.dataContext.inJupyterFile }
        // A null next interval for this direction disables the action.
        addEnabledProvider { _, e -> JupyterActionHelper.getNextInterval(e.dataContext, direction) != null }
      }

  override fun actionPerformed(event: AnActionEvent) {
    // The enabled providers are not run again here; performSelectCell gets the data context and
    // the direction directly.
    JupyterActionHelper.performSelectCell(event.dataContext, direction)
  }
}
