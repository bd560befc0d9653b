// Stand-in for the host IDE's command processor (named undoable steps), so that the plug-in runs outside the IDE.
package com.intellij.openapi.command

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.undo.UndoManager
import com.intellij.openapi.project.Project

/** Runs commands in place, each one step of the undo history; the running command's name is known while it runs. */
class CommandProcessor {
  var currentCommandName: String? = null
    private set

  /**
   * Ignores groupId; the IDE merges commands sharing a group into one undo step.
   */
  fun executeCommand(project: Project?, runnable: Runnable, name: String?, groupId: Any?) {
    if (currentCommandName != null) return runnable.run()
    currentCommandName = name ?: ""
    val undoManager = UndoManager.getGlobalInstance()
    undoManager.commandStarted(name)
    try {
      runnable.run()
    }
    finally {
      undoManager.commandFinished()
      currentCommandName = null
    }
  }

  companion object {
    @JvmStatic
    fun getInstance(): CommandProcessor = ApplicationManager.getApplication().getService(CommandProcessor::class.java)
  }
}
