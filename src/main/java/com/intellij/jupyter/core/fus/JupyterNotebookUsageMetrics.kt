/*
 * Holds one notebook's figures; typeCounts may contain a null key and omits absent types.
 */
package com.intellij.jupyter.core.fus

import org.jetbrains.plugins.notebooks.psi.jupyter.nbformat.JupyterCellType

data class JupyterNotebookUsageMetrics(
  val version: String,
  val sizeKb: Int,
  val cellCount: Int,
  val typeCounts: Map<JupyterCellType?, Int>,
  val cellWithTags: Int,
)
