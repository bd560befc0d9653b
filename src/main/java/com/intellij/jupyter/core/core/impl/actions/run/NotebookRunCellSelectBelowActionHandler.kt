/*
 * Frontend handler that runs the current cell and then moves focus downward. When the current cell
 * has no next interval below it, the handler first inserts a code cell.
 */
package com.intellij.jupyter.core.core.impl.actions.run

import com.intellij.jupyter.core.core.impl.actions.insert.NotebookInsertCodeCellAction
import com.intellij.jupyter.core.jupyter.actions.ActionDestination
import com.intellij.jupyter.core.jupyter.helper.JupyterActionHelper
import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor

/**
 * Runs the cell and moves to the cell below, inserting a new code cell if there is none.
 */
open class NotebookRunCellSelectBelowActionHandler : NotebookActionHandler() {
  override fun doExecute(editor: Editor, caret: Caret?, dataContext: DataContext) {
    val event = AnActionEvent.createEvent(dataContext, null, "in-action", ActionUiKind.NONE, null)

    ActionUtil.performAction(NotebookRunCellBackendAction::class.java.simpleName, event)

    // This check is made after the run is dispatched. A null result going DOWN means the current
    // cell is the last one; for example, running the final cell makes hasNext false and triggers
    // an insert.
    val hasNext = JupyterActionHelper.getNextInterval(event.dataContext, ActionDestination.DOWN) != null

    if (!hasNext) {
      ActionUtil.performAction(NotebookInsertCodeCellAction::class.java.simpleName, event)
    }

    // Called after any insertion, so that when the last cell was run, the newly inserted cell
    // exists below it.
    JupyterActionHelper.focusNextCellAfterRun(dataContext)
  }
}
