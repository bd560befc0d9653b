// Stand-in for the notebook platform's listener of editor mode changes, so that the plug-in runs outside the IDE.
package com.intellij.notebooks.ui.editor.actions.command.mode

import com.intellij.openapi.editor.Editor
import com.intellij.util.messages.Topic

fun interface NotebookEditorModeListener {
  fun onModeChange(editor: Editor, mode: NotebookEditorMode)

  companion object {
    @JvmField val TOPIC: Topic<NotebookEditorModeListener> = Topic.create("Notebook Editor Mode", NotebookEditorModeListener::class.java)
  }
}
