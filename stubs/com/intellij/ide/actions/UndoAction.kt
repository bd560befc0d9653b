// Stand-in for the host IDE's Undo action (id `$Undo`), so that the plug-in runs outside the IDE.
package com.intellij.ide.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.command.undo.UndoManager

/** Reverts the last command's step of the undo history. */
class UndoAction : AnAction("Undo") {
  override fun update(e: AnActionEvent) {
    e.presentation.isEnabled = UndoManager.getGlobalInstance().isUndoAvailable(null)
  }

  /**
   * Always the global history here; the IDE's action uses the editor in context.
   */
  override fun actionPerformed(e: AnActionEvent) = UndoManager.getGlobalInstance().undo(null)
}
