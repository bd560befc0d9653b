package com.intellij.jupyter.core.editor.settings

/** Where inline variable values are shown in the editor. */
enum class JupyterShowInlineValuesSettingMode { CURRENT_LINE, ENTIRE_NOTEBOOK }
