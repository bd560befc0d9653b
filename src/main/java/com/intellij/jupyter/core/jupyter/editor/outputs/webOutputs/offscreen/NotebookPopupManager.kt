package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.offscreen

import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.offscreen.raster.JcefOffScreenRaster
import com.intellij.openapi.editor.impl.EditorImpl
import java.awt.Graphics
import java.awt.Rectangle
import java.awt.image.BufferedImage
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.swing.JComponent

/**
 * The page's popup (e.g. an open drop-down): its rectangle and pixels as the page paints them, shown over the
 * editor's content while the page says it is open.
 */
class NotebookPopupManager(private val raster: JcefOffScreenRaster, var editor: EditorImpl?) {
  private var popupRect = Rectangle()
  private var image: BufferedImage? = null
  private var popup: JComponent? = null

  /** The component under the mouse pointer for the page's cursor: the popup when shown, else the editor's content. */
  val currentComponent: JComponent? get() = popup ?: editor?.contentComponent

  fun setPopupRect(rect: Rectangle) {
    // Copied, so later changes to the caller's rectangle do not move the popup.
    popupRect = Rectangle(rect)
    // An open popup follows the new rectangle at once.
    popup?.bounds = visibleRect()
  }

  /** Copies the popup's pixels (4 bytes each, little-endian ints) from the page's paint. */
  fun updatePopupImage(rect: Rectangle, buffer: ByteBuffer) {
    // At least 1 pixel each way, since a BufferedImage cannot have a zero size.
    val width = rect.width.coerceAtLeast(1)
    val height = rect.height.coerceAtLeast(1)
    // The old image is reused only while its size stays the same.
    val target = image?.takeIf { it.width == width && it.height == height } ?: BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
    // duplicate() leaves the caller's buffer position untouched.
    val ints = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN).asIntBuffer()
    // At most width * height pixels are taken; a shorter buffer gives fewer.
    val pixels = IntArray(minOf(ints.remaining(), width * height)).also { ints.get(it) }
    // Only whole rows are written. With width 10 and 25 pixels, 2 rows are written and the rest
    // keep their old pixels.
    target.setRGB(0, 0, width, pixels.size / width, pixels, 0, width)
    image = target
    popup?.repaint()
  }

  fun tryShow() {
    val content = editor?.contentComponent ?: return
    // Only one popup at a time, and none for an empty rectangle.
    if (popup != null || popupRect.isEmpty) return
    popup = object : JComponent() {
      override fun paintComponent(g: Graphics) {
        // The image is stretched to the component's size.
        image?.let { g.drawImage(it, 0, 0, width, height, null) }
      }
    }.also {
      it.bounds = visibleRect()
      content.add(it)
      content.repaint()
    }
  }

  fun tryHide() {
    val shownPopup = popup ?: return
    popup = null
    shownPopup.parent?.let { it.remove(shownPopup); it.repaint() }
  }

  /** The popup's rectangle in the editor: page coordinates below the page's scroll. */
  private fun visibleRect(): Rectangle = Rectangle(popupRect.x, popupRect.y + raster.cefScrollY, popupRect.width, popupRect.height)
}
