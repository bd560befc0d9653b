package com.intellij.jupyter.core.jupyter.data.input

import com.intellij.jupyter.core.jupyter.nbformat.JupyterCell
import com.intellij.lang.Language

/** The variable a data input cell reads its table into, kept in the cell's metadata. */
class JupyterDataInputVariableName(private val cell: JupyterCell, val language: Language?) {
  var name: String
    get() = cell.getImportFileMetadataOrDefault().variableName
    set(value) = setDataInputMetadata(cell, cell.getImportFileMetadataOrDefault().copy(variableName = nameGenerator(value)))

  companion object {
    /** Makes a valid identifier of a text: other characters become '_', and a leading digit gets '_' before it. */
    val nameGenerator: (String) -> String = { text ->
      val name = text.trim().replace(Regex("[^A-Za-z0-9_]"), "_").ifEmpty { JupyterDataInputCellMetadata.DEFAULT_VARIABLE_NAME }
      if (name.first().isDigit()) "_$name" else name
    }
  }
}
