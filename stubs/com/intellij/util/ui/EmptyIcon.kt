// Stand-in for the host IDE's blank icons, so that the plug-in runs outside the IDE.
package com.intellij.util.ui

import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

/** An icon of the given size that paints nothing. */
class EmptyIcon private constructor(private val width: Int, private val height: Int) : Icon {
  override fun paintIcon(c: Component?, g: Graphics?, x: Int, y: Int) = Unit
  override fun getIconWidth(): Int = width
  override fun getIconHeight(): Int = height

  companion object {
    @JvmField val ICON_16: EmptyIcon = EmptyIcon(16, 16)

    @JvmStatic fun create(size: Int): EmptyIcon = EmptyIcon(size, size)
  }
}
