package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.offscreen.raster

/** The component that shows a viewport; told when new pixels arrived for it. */
fun interface JcefOffScreenComponentController {
  /**
   * Called each time new pixels have been copied into the viewport.
   */
  fun contentChanged()
}
