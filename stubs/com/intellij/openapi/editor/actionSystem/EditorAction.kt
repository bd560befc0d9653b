// Stand-in for the host IDE's editor actions (an action that runs its handler on the context's editor), so that the plug-in runs outside the IDE.
package com.intellij.openapi.editor.actionSystem

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.editor.impl.EditorLastActionTracker

abstract class EditorAction protected constructor(private val defaultHandler: EditorActionHandler) : AnAction() {
  /**
   * Extensions never wrap it here, unlike the IDE's chained handler.
   */
  val handler: EditorActionHandler get() = defaultHandler

  override fun actionPerformed(e: AnActionEvent) {
    val editor = e.getData(CommonDataKeys.EDITOR) ?: return
    EditorLastActionTracker.getInstance().lastActionId = ActionManager.getInstance().getId(this)
    handler.execute(editor, null, e.dataContext)
  }

  override fun update(e: AnActionEvent) {
    val editor = e.getData(CommonDataKeys.EDITOR)
    e.presentation.isEnabled = editor != null && handler.isEnabled(editor, null, e.dataContext)
  }
}
