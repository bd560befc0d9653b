package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.offscreen.raster

import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.offscreen.NotebookGraphicsConfigurationManager
import java.awt.Color
import java.awt.Rectangle
import java.awt.image.BufferedImage

/**
 * One output's part of the off-screen page: [bounds] in page coordinates, and the pixels copied for it, kept in a
 * buffer of the bounds' size in device pixels.
 */
class JcefOffscreenViewPort(
  @Volatile var bounds: Rectangle,
  val viewPortComponentController: JcefOffScreenComponentController,
  private val graphicsConfigurationManager: NotebookGraphicsConfigurationManager,
) {
  @Volatile
  var backgroundColor: Color = Color.BLACK

  @Volatile
  private var buffer: BufferedImage? = null

  /**
   * Lets callers check for a buffer without creating one.
   */
  fun hasBuffer(): Boolean = buffer != null

  /** The pixel buffer, made anew (filled with the background) when the bounds or the screen scale changed. */
  @Synchronized
  fun getOrCreateBuffer(): BufferedImage {
    // scaleUp turns logical into device pixels; the value is at least 1 because BufferedImage
    // rejects a zero size.
    val width = graphicsConfigurationManager.scaleUp(bounds.width).coerceAtLeast(1)
    val height = graphicsConfigurationManager.scaleUp(bounds.height).coerceAtLeast(1)
    // At the same size the old pixels are kept; any change of size drops them.
    buffer?.takeIf { it.width == width && it.height == height }?.let { return it }
    // A new buffer is filled with backgroundColor, so areas not yet copied from the page show that
    // color.
    return BufferedImage(width, height, BufferedImage.TYPE_INT_RGB).also { image ->
      image.createGraphics().apply { color = backgroundColor; fillRect(0, 0, width, height); dispose() }
      buffer = image
    }
  }

  /** The buffer as it is, without making one. */
  val image: BufferedImage? get() = buffer

  override fun toString(): String = "JcefOffscreenViewPort($bounds)"
}
