// Stand-in for the host IDE's HiDPI detection, so that the plug-in runs outside the IDE.
package com.intellij.ui

import java.awt.GraphicsConfiguration

object JreHiDpiUtil {
  /** The JDK scales for HiDPI itself (always, on JDK 9+). */
  @JvmStatic
  fun isJreHiDPIEnabled(): Boolean = true

  /** True when the device's default transform scales. */
  @JvmStatic
  fun isJreHiDPI(gc: GraphicsConfiguration?): Boolean = gc != null && gc.defaultTransform.scaleX > 1.0
}
