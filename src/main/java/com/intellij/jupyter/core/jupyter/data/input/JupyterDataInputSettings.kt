package com.intellij.jupyter.core.jupyter.data.input

import com.intellij.jupyter.core.premium.JupyterLicence
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.registry.Registry

/** Whether an editor offers data input cells (instead of inserting code for dropped table files). */
object JupyterDataInputSettings {
  /** A paid feature, and switched on by the registry key `jupyter.data.input.cells`. */
  fun inputCellsEnabled(editor: Editor?): Boolean =
    editor != null && Registry.`is`("jupyter.data.input.cells", false) && JupyterLicence.isPaidVersion()
}
