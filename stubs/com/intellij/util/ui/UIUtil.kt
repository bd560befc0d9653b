// Stand-in for the host IDE's look-and-feel helpers, so that the plug-in runs outside the IDE (fixed colours).
package com.intellij.util.ui

import java.awt.Color

object UIUtil {
  @JvmStatic fun getLabelInfoForeground(): Color = Color(0x78, 0x78, 0x78)
  @JvmStatic fun getLabelSuccessForeground(): Color = Color(0x36, 0x96, 0x50)
}
