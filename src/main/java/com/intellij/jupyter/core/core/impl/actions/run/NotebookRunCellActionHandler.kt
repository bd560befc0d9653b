/*
 * Frontend handler that forwards run-cell to the backend by building an action event from the
 * editor's data context and invoking NotebookRunCellBackendAction through ActionUtil.
 */
package com.intellij.jupyter.core.core.impl.actions.run

import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor

open class NotebookRunCellActionHandler : NotebookActionHandler() {
  override fun doExecute(editor: Editor, caret: Caret?, dataContext: DataContext) {
    val event = AnActionEvent.createEvent(dataContext, null, "in-action", ActionUiKind.NONE, null)

    // The action id is the class's simple name, so the backend action must be registered under
    // exactly that id.
    ActionUtil.performAction(NotebookRunCellBackendAction::class.java.simpleName, event)
  }
}
