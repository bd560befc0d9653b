package com.intellij.jupyter.core.core.api.actions

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.extensions.ExtensionPointName

/**
 * Runs cells of the notebook editor found in a data context; registered as an extension.
 */
interface NotebookEditorRunActionsHandler {
  /** Runs the selected cells. */
  fun runCell(dataContext: DataContext)

  /**
   * Runs every cell of the notebook.
   */
  fun runAll(dataContext: DataContext)

  /** Runs the cells above the selected one. */
  fun runAllAbove(dataContext: DataContext)

  /** Runs the selected cell and the cells below it. */
  fun runAllBelow(dataContext: DataContext)

  companion object {
    // withRunActionsHandler uses only the first registered handler.
    val EP_NAME: ExtensionPointName<NotebookEditorRunActionsHandler> = ExtensionPointName("com.intellij.jupyter.core.notebookEditorRunActionsHandler")
  }
}
