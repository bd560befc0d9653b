package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.offscreen

import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.offscreen.raster.JcefOffScreenRaster
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.offscreen.raster.MouseWheelForwarder
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.ui.jcef.JBCefOsrHandlerBrowser

/** What the output components of one editor share: the off-screen page, its raster and popup, and input forwarding. */
class NotebookCefManager(
  val editor: EditorImpl,
  val raster: JcefOffScreenRaster,
  val popupManager: NotebookPopupManager,
  val browser: JBCefOsrHandlerBrowser,
  val graphicsConfigurationManager: NotebookGraphicsConfigurationManager,
  val mouseWheelForwarder: MouseWheelForwarder,
)
