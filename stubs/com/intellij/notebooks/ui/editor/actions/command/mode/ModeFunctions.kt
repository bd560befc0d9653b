// Stand-in for the notebook platform's editor mode helpers, so that the plug-in runs outside the IDE.
package com.intellij.notebooks.ui.editor.actions.command.mode

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Key

private val MODE_KEY = Key.create<NotebookEditorMode>("NotebookEditorMode")

/** The editor's mode; a notebook editor starts in command mode. */
val Editor.currentMode: NotebookEditorMode get() = getUserData(MODE_KEY) ?: NotebookEditorMode.COMMAND

/** Sets the mode and tells [NotebookEditorModeListener]s when it changes. */
fun Editor.setMode(mode: NotebookEditorMode) {
  if (getUserData(MODE_KEY) == mode) return
  putUserData(MODE_KEY, mode)
  ApplicationManager.getApplication().messageBus.syncPublisher(NotebookEditorModeListener.TOPIC).onModeChange(this, mode)
}
