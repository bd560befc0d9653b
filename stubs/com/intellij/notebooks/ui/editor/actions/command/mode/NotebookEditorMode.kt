// Stand-in for the notebook platform's editor modes (editing a cell or commanding cells), so that the plug-in runs outside the IDE.
package com.intellij.notebooks.ui.editor.actions.command.mode

enum class NotebookEditorMode { EDIT, COMMAND }
