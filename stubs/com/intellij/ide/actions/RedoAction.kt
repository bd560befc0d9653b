// Stand-in for the host IDE's Redo action (id `$Redo`), so that the plug-in runs outside the IDE.
package com.intellij.ide.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.command.undo.UndoManager

/** Replays the last undone step. */
class RedoAction : AnAction("Redo") {
  override fun update(e: AnActionEvent) {
    e.presentation.isEnabled = UndoManager.getGlobalInstance().isRedoAvailable(null)
  }

  /**
   * Always the global history here; the IDE's action uses the editor in context.
   */
  override fun actionPerformed(e: AnActionEvent) = UndoManager.getGlobalInstance().redo(null)
}
