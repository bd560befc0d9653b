/*
 * Picks the STARTS_WITH_COMMENT Python-cells mode; the behavior lives in
 * JupyterStructureShowPythonCellsModeAction.
 */
package com.intellij.jupyter.core.jupyter.structure.actions

import com.intellij.jupyter.core.editor.settings.JupyterStructureShowPythonCellsMode
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
class JupyterStructureShowCommentedPythonCellsAction() : JupyterStructureShowPythonCellsModeAction(
  mode = JupyterStructureShowPythonCellsMode.STARTS_WITH_COMMENT
)
