/*
 * Draws the optional image stretched to the panel's width and height, without keeping its aspect
 * ratio.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.image

import java.awt.Graphics
import java.awt.image.BufferedImage
import javax.swing.JPanel

/** Paints [image] scaled to the panel's size. */
internal class ImagePanel : JPanel() {
  var image: BufferedImage? = null
    set(value) {
      // Repaints on every assignment, so null clears the picture at once.
      field = value
      repaint()
    }

  override fun paintComponent(g: Graphics) {
    super.paintComponent(g)
    image?.let { g.drawImage(it, 0, 0, width, height, null) }
  }
}
