package com.intellij.jupyter.core.jupyter.editor.outputs.colorThemes

import com.intellij.jupyter.core.jupyter.connections.execution.core.JupyterNotebookSession
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.extensions.ExtensionPointName

/**
 * Both methods default to doing nothing, so an extension overrides only what it needs.
 */
interface JupyterThemeChangedListener {
  /**
   * Called when a theme is [setup in the Editor][JupyterOutputsColorThemeManager.install]
   * for a specific [session].
   */
  suspend fun setupTheme(editor: Editor, session: JupyterNotebookSession?) {}

  /**
   * Called when [EditorColorsManager.TOPIC] is notified.
   *
   * Or when the color theme should be reloaded.
   */
  suspend fun colorSchemeChanged(editor: Editor, session: JupyterNotebookSession?, newColorScheme: EditorColorsScheme?) {}

  companion object {
    /**
     * Implementations are read from this extension point on every notification, not cached.
     */
    val EP = ExtensionPointName<JupyterThemeChangedListener>("com.intellij.jupyter.core.jupyterThemeChangedListener")
  }
}
