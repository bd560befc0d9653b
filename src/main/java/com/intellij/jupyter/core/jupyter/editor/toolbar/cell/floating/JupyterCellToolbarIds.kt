/*
 * Declares the ID of the action group holding additional actions for the code cell toolbar.
 */
package com.intellij.jupyter.core.jupyter.editor.toolbar.cell.floating

import org.intellij.lang.annotations.Language

object JupyterCellToolbarIds {
  @Language("devkit-action-id")
  const val ADDITIONAL_CODE_ACTION_GROUP_ID = "JupyterCodeCellToolbarCustomizeActionsGroup"
}
