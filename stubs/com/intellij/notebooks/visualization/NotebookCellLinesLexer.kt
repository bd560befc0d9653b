// Stand-in for the notebook platform's cell marker lexer, so that the plug-in runs outside the IDE.
package com.intellij.notebooks.visualization

import com.intellij.notebooks.jupyter.core.jupyter.CellType

object NotebookCellLinesLexer {
  /** A marker line: its cell's ordinal and type, and its text offsets. */
  data class Marker(val ordinal: Int, val type: CellType, val offset: Int, val length: Int) : Comparable<Marker> {
    override fun compareTo(other: Marker): Int = offset - other.offset
  }
}
