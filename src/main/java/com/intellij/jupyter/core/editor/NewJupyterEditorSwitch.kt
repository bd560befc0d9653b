package com.intellij.jupyter.core.editor

import com.intellij.openapi.util.registry.Registry

/** Switches of the new notebook editor. */
object NewJupyterEditorSwitch {
  /** Whether cell marker lines may be edited, leaving them unguarded and unfolded. */
  fun isHeaderEditingAllowed(): Boolean = Registry.`is`("jupyter.editor.header.editing.allowed", false)
}
