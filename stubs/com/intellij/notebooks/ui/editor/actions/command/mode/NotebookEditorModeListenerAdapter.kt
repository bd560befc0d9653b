// Stand-in for the notebook platform's reaction of an editor to mode changes, so that the plug-in runs outside the IDE.
package com.intellij.notebooks.ui.editor.actions.command.mode

import com.intellij.openapi.editor.Editor

/** In command mode the caret row is not highlighted; in edit mode it is. */
object NotebookEditorModeListenerAdapter {
  fun setupForEditor(editor: Editor) {
    editor.settings.isCaretRowShown = editor.currentMode == NotebookEditorMode.EDIT
  }
}
