package com.intellij.jupyter.core.executor.cell

import com.intellij.notebooks.visualization.NotebookIntervalPointer

/** A task that runs one cell of the notebook. */
interface JupyterCellTask {
  /**
   * get() returns null once the cell no longer exists; callers skip the cell in that case.
   */
  val cellPointer: NotebookIntervalPointer
}
