// Stand-in for the host IDE's animated icons, so that the plug-in runs outside the IDE (blank, not animated).
package com.intellij.ui

import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

open class AnimatedIcon : Icon {
  override fun paintIcon(c: Component?, g: Graphics?, x: Int, y: Int) = Unit
  override fun getIconWidth(): Int = 16
  override fun getIconHeight(): Int = 16

  /** The default busy indicator. */
  class Default : AnimatedIcon()
}
