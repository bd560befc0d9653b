/*
 * Frontend handler that runs the current cell, inserts a code cell, and then moves focus on. It
 * does all of this through one event built from the editor's data context.
 */
package com.intellij.jupyter.core.core.impl.actions.run

import com.intellij.jupyter.core.core.impl.actions.insert.NotebookInsertCodeCellAction
import com.intellij.jupyter.core.jupyter.helper.JupyterActionHelper
import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor

/**
 * Runs the cell and then inserts a new code cell below.
 */
open class NotebookRunCellInsertBelowActionHandler : NotebookActionHandler() {
  override fun doExecute(editor: Editor, caret: Caret?, dataContext: DataContext) {
    val event = AnActionEvent.createEvent(dataContext, null, "in-action", ActionUiKind.NONE, null)
    // Both actions are resolved by their simple class names and receive the same event, so they
    // act on the same data context.
    ActionUtil.performAction(NotebookRunCellBackendAction::class.java.simpleName, event)
    ActionUtil.performAction(NotebookInsertCodeCellAction::class.java.simpleName, event)
    // Called last, so it sees the notebook after the insert action has been dispatched.
    JupyterActionHelper.focusNextCellAfterRun(dataContext)
  }
}
