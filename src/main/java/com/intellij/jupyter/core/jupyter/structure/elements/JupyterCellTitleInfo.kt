/*
 * Immutable value for one cell title, where the code-heading flag defaults to false and the
 * in-cell index to null.
 */
package com.intellij.jupyter.core.jupyter.structure.elements

import com.intellij.openapi.util.NlsContexts
import org.jetbrains.plugins.notebooks.psi.jupyter.nbformat.JupyterCellType

data class JupyterCellTitleInfo(
  val level: Int,
  @NlsContexts.Label val title: String,
  val cellType: JupyterCellType,
  val isCodeCellHeading: Boolean = false,
  val indexInCell: Int? = null
)
