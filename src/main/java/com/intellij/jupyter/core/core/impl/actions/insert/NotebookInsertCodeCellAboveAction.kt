/*
 * Inserts a code cell always above the selected cell, whatever direction the data context asks
 * for.
 */
package com.intellij.jupyter.core.core.impl.actions.insert

import com.intellij.jupyter.core.jupyter.actions.ActionDestination
import com.intellij.notebooks.jupyter.core.jupyter.CellType

internal class NotebookInsertCodeCellAboveAction : NotebookInsertCellAction(CellType.CODE) {
  override val forceInsertDirection: ActionDestination = ActionDestination.UP
}
