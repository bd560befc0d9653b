/*
 * Shows one output's slice of the shared off-screen page. Construction registers a viewport with
 * the shared raster under this component, and the raster calls contentChanged when pixels for it
 * arrive. Painting draws that viewport's buffer, and dispose unregisters it.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.offscreen.raster

import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.offscreen.NotebookCefManager
import com.intellij.notebooks.visualization.NotebookIntervalPointer
import com.intellij.openapi.Disposable
import java.awt.Dimension
import java.awt.Graphics
import javax.swing.JComponent

/** Shows one output: paints its viewport's pixels from the off-screen page and forwards the wheel to the page. */
class JcefOffScreenViewComponent(
  private val idHash: Int,
  private val cefManager: NotebookCefManager,
  top: Int,
  height: Int,
) : JComponent(), Disposable, JcefOffScreenComponentController {
  /**
   * Registered with this component as its controller; it stays in the raster until dispose runs.
   */
  val viewPort: JcefOffscreenViewPort = cefManager.raster.addViewPort(idHash, top, height, this)

  /** The cell this output belongs to. */
  var intervalPointer: NotebookIntervalPointer? = null
    private set

  init {
    addMouseWheelListener { cefManager.mouseWheelForwarder.forward(it) }
  }

  fun setIntervalPointer(pointer: NotebookIntervalPointer) {
    intervalPointer = pointer
  }

  override fun contentChanged() {
    if (preferredSize.height != viewPort.bounds.height) revalidate()
    repaint()
  }

  override fun getPreferredSize(): Dimension = Dimension(viewPort.bounds.width, viewPort.bounds.height)

  override fun paintComponent(g: Graphics) {
    val image = viewPort.image ?: return
    // The buffer is sized from the scaled-up bounds, so it is drawn stretched into the bounds'
    // logical size.
    g.drawImage(image, 0, 0, viewPort.bounds.width, viewPort.bounds.height, null)
  }

  override fun dispose() {
    cefManager.raster.removeViewPort(idHash, viewPort)
  }
}
