// Stand-in for the notebook platform's pointers that follow a cell through edits, so that the plug-in runs outside the IDE.
package com.intellij.notebooks.visualization

/** The current interval of the cell, or null once the cell is gone. */
fun interface NotebookIntervalPointer {
  fun get(): NotebookCellLines.Interval?
}
