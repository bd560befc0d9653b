package com.intellij.jupyter.core.editor.settings

/** Renderer of markdown cells; [value] is the registry option naming it. */
enum class JupyterDSettingsMarkdownRenderMode(val value: String) {
  SWING("swing"),
  NOTEBOOK_CEF("notebook_cef");

  /**
   * Case is ignored, and null also gives SWING.
   */
  companion object {
    /** Unknown options fall back to [SWING]. */
    fun getByValue(value: String?): JupyterDSettingsMarkdownRenderMode = entries.firstOrNull { it.value.equals(value, true) } ?: SWING
  }
}
