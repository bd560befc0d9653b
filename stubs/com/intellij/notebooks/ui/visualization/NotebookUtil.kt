// Stand-in for the notebook platform's editor helpers, so that the plug-in runs outside the IDE.
package com.intellij.notebooks.ui.visualization

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorKind
import com.intellij.openapi.util.Key

object NotebookUtil {
  private val APPEARANCE_KEY = Key.create<NotebookEditorAppearance>("NotebookEditorAppearance")
  private val JUPYTER_CONSOLE_EDITOR_KEY = Key.create<Boolean>("JupyterConsoleEditor")

  /** The appearance of [editor], made on first use. */
  @JvmStatic
  fun getNotebookAppearance(editor: Editor): NotebookEditorAppearance = synchronized(editor) {
    editor.getUserData(APPEARANCE_KEY) ?: NotebookEditorAppearance().also { editor.putUserData(APPEARANCE_KEY, it) }
  }

  val Editor.notebookAppearance: NotebookEditorAppearance
    @JvmName("notebookAppearanceOf") get() = getNotebookAppearance(this)

  @JvmStatic
  fun isDiffKind(editor: Editor): Boolean = editor.editorKind == EditorKind.DIFF

  @JvmStatic
  fun setJupyterConsoleEditor(editor: Editor, value: Boolean) = editor.putUserData(JUPYTER_CONSOLE_EDITOR_KEY, value)

  @JvmStatic
  fun isJupyterConsoleEditor(editor: Editor): Boolean = editor.getUserData(JUPYTER_CONSOLE_EDITOR_KEY) == true
}
