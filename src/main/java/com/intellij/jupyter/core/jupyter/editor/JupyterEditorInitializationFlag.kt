package com.intellij.jupyter.core.jupyter.editor

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Key

/**
 * Marks an editor on which the notebook set-up has finished.
 */
object JupyterEditorInitializationFlag {
  private val KEY = Key.create<Boolean>("JupyterEditorInitializationFlag")

  fun install(editor: Editor) = editor.putUserData(KEY, true)

  /**
   * Compared with true, so an editor that never had the key reads as false.
   */
  fun isInstalled(editor: Editor): Boolean = editor.getUserData(KEY) == true
}

fun Editor.isJupyterInitialized(): Boolean = JupyterEditorInitializationFlag.isInstalled(this)
