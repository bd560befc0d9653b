package com.intellij.jupyter.core.jupyter.helper

import com.intellij.jupyter.core.jupyter.nbformat.JupyterCell
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformDataKeys
import java.awt.Component

/** The notebook cell of the context's selected cell interval. */
val DataContext.selectedJupyterCell: JupyterCell?
  get() = JupyterHelper.getSelectedCell(this)

/** The notebook cells of the selected cells of the context's Jupyter editor. */
val DataContext.selectedJupyterCells: List<JupyterCell>?
  get() = JupyterHelper.getSelectedCells(this)

/** Whether the context has a notebook file (forced or of its Jupyter editor). */
val DataContext.inJupyterFile: Boolean
  get() = JupyterHelper.getJupyterFile(this) != null

/**
 * The UI component of the context; null when the context has none.
 */
fun DataContext.getContextComponent(): Component? = getData(PlatformDataKeys.CONTEXT_COMPONENT)
