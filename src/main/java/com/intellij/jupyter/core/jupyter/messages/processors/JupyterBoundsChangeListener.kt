package com.intellij.jupyter.core.jupyter.messages.processors

import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.CellOutputBounds

/** Told the bounds of the cell outputs each time the web view reports them. */
interface JupyterBoundsChangeListener {
  /**
   * Gets the whole reported array in one call, not one output at a time.
   */
  fun windowsBoundChanged(cells: Array<CellOutputBounds>)
}
