/*
 * Declares an extension point whose implementations receive an EditorImpl through editorCreated,
 * looked up under the EP identifier string.
 */
package com.intellij.jupyter.core.remote

import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.extensions.ExtensionPointName

interface JupyterConsoleEditorInitializer {
  companion object {
    val EP: ExtensionPointName<JupyterConsoleEditorInitializer> =
      ExtensionPointName.create("com.intellij.jupyter.split.common.jupyterConsoleEditorInitializer")
  }
  fun editorCreated(editor: EditorImpl)
}
