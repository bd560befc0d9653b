// Stand-in for the notebook platform's cell kinds with their editing rules, so that the plug-in runs outside the IDE.
package org.jetbrains.plugins.notebooks.psi.jupyter.nbformat.types

import org.jetbrains.plugins.notebooks.psi.jupyter.nbformat.JupyterCellType

/** What a kind of cell is called and which cell actions it allows. */
open class JupyterCellTypeProvider(private val type: JupyterCellType?, val presentationText: String) {
  /** The cell type; code for the kind shown when selected cells differ. */
  val jupyterCellType: JupyterCellType get() = type ?: JupyterCellType.CODE

  open val isMergeActionSupported: Boolean get() = true

  open fun isSplitActionSupported(): Boolean = type != JupyterCellType.DATA_INPUT

  /** Whether clearing a notebook's outputs clears this cell's: code and SQL cells; a data input cell keeps its table. */
  open fun needToClearOutputs(): Boolean = type == JupyterCellType.CODE || type == JupyterCellType.SQL

  override fun equals(other: Any?): Boolean = other is JupyterCellTypeProvider && other.type == type
  override fun hashCode(): Int = type.hashCode()

  companion object {
    /** The provider of a cell type: code, markdown, raw, SQL, data input. */
    fun of(type: JupyterCellType): JupyterCellTypeProvider = JupyterCellTypeProvider(type, when (type) {
      JupyterCellType.CODE -> "Code"
      JupyterCellType.MARKDOWN -> "Markdown"
      JupyterCellType.RAW -> "Raw"
      JupyterCellType.SQL -> "SQL"
      JupyterCellType.DATA_INPUT -> "Data Input"
    })
  }
}
