package com.intellij.jupyter.core.editor.handlers

import com.intellij.jupyter.core.jupyter.nbformat.JupyterNotebook
import com.intellij.openapi.extensions.ExtensionPointName

/**
 * Turns a table data file (csv, json, ...) dropped on a notebook into code that reads it.
 */
interface TableDataFileDropHandler {
  /** Whether files with [extension] (lower case, no dot) can be read in [notebook]. */
  fun isApplicable(notebook: JupyterNotebook, extension: String): Boolean

  /** The code of one cell that reads the context's file. */
  fun generateCellCode(context: TableDataFileDropHandlerContext): String

  companion object {
    val EP_NAME: ExtensionPointName<TableDataFileDropHandler> =
      ExtensionPointName.create("com.intellij.jupyter.core.tableDataFileDropHandler")

    /** The first registered handler for the extension, or null. */
    fun findApplicable(notebook: JupyterNotebook, extension: String): TableDataFileDropHandler? {
      // Lower case, as isApplicable expects, so A.CSV and a.csv find the same handler.
      val ext = extension.lowercase()
      // Registration order decides. Later handlers for the same extension are not asked.
      return EP_NAME.extensionList.firstOrNull { it.isApplicable(notebook, ext) }
    }
  }
}
