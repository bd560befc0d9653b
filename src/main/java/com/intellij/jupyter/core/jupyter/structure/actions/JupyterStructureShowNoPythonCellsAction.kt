/*
 * Fixes the Python-cells mode to NONE; choosing it stores NONE and refreshes the structure view.
 */
package com.intellij.jupyter.core.jupyter.structure.actions

import com.intellij.jupyter.core.editor.settings.JupyterStructureShowPythonCellsMode
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
class JupyterStructureShowNoPythonCellsAction
  : JupyterStructureShowPythonCellsModeAction(JupyterStructureShowPythonCellsMode.NONE)
