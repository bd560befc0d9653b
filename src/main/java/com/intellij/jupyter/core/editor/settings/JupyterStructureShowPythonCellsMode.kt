/*
 * Enumerates three modes for showing Python cells, each holding a localized label from
 * JupyterBundle that toString returns, so anything rendering a constant through toString shows the
 * label rather than the constant name.
 */
package com.intellij.jupyter.core.editor.settings

import com.intellij.jupyter.core.jupyter.JupyterBundle

import org.jetbrains.annotations.Nls

enum class JupyterStructureShowPythonCellsMode(@Nls private val value: String) {
  ALL(JupyterBundle.message("jupyter.structure.show.python.cells.mode.all")),
  STARTS_WITH_COMMENT(JupyterBundle.message("jupyter.structure.show.python.cells.mode.commented")),
  NONE(JupyterBundle.message("jupyter.structure.show.python.cells.mode.none")),
  ;

  override fun toString() = value
}
