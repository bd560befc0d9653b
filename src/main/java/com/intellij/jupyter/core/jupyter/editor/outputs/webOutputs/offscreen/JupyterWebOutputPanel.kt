package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.offscreen

import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.offscreen.raster.JcefOffScreenViewComponent
import com.intellij.notebooks.visualization.outputs.NotebookOutputInlayShowable
import java.awt.BorderLayout
import javax.swing.JPanel

/** The editor-side component of one web output; holds its view component once the output's bounds are known. */
class JupyterWebOutputPanel(val cellOutput: NotebookOffscreenCellOutput) : JPanel(BorderLayout()), NotebookOutputInlayShowable {
  /**
   * Null until it is set from outside; the panel paints nothing of the page before that.
   */
  var viewComponent: JcefOffScreenViewComponent? = null

  override var shown: Boolean = false

  init {
    // Not opaque, so the editor shows through wherever the view paints nothing.
    isOpaque = false
  }
}
