// Stand-in for the host IDE's UI scale, so that the plug-in runs outside the IDE.
package com.intellij.ui.scale

import java.awt.GraphicsConfiguration

object JBUIScale {
  /** The device's scale, 1 when headless or unknown. */
  @JvmStatic
  fun sysScale(gc: GraphicsConfiguration? = null): Float = gc?.defaultTransform?.scaleX?.toFloat() ?: 1f
}
