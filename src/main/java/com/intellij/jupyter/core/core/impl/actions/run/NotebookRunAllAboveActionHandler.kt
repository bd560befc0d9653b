/*
 * Handler that, when run in the editor, builds an event from the editor's data context with place
 * "in-action" and no UI, then runs the run-all-above backend action with it, carrying the same
 * context across.
 */
package com.intellij.jupyter.core.core.impl.actions.run

import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor

open class NotebookRunAllAboveActionHandler : NotebookActionHandler() {
  override fun doExecute(editor: Editor, caret: Caret?, dataContext: DataContext) {
    val event = AnActionEvent.createEvent(dataContext, null, "in-action", ActionUiKind.NONE, null)
    ActionUtil.performAction(NotebookRunAllAboveBackendAction::class.java.simpleName, event)
  }
}
