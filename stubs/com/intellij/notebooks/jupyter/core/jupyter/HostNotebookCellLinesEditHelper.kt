// Stand-in for the cell helper that the Python and Kotlin plug-ins of the host IDE register, so that the plug-in runs outside the IDE.
package com.intellij.notebooks.jupyter.core.jupyter

import com.intellij.jupyter.core.core.api.actions.NotebookCellLinesEditHelper

/** Cells in the text form: a marker line (`#%%`, `#%% md`, `#%% raw`, or `#%% <header>`), then the source. */
class HostNotebookCellLinesEditHelper : NotebookCellLinesEditHelper {
  override fun makeCell(source: String, cellType: CellType, customHeader: String?): String {
    val marker = when (cellType) {
      CellType.CODE -> customHeader?.let { "#%% $it" } ?: "#%%"
      CellType.MARKDOWN -> "#%% md"
      CellType.RAW -> "#%% raw"
    }
    return marker + "\n" + source
  }

  override fun isChangingCellTypeAllowed(): Boolean = true
}
