// Stand-in for the host IDE's look-and-feel helpers, so that the plug-in runs outside the IDE (fixed colours).
package com.intellij.util.ui

import java.awt.Color
import javax.swing.UIManager

object UIUtil {
  @JvmStatic fun getLabelForeground(): Color = UIManager.getColor("Label.foreground") ?: Color.BLACK
  @JvmStatic fun getLabelInfoForeground(): Color = Color(0x78, 0x78, 0x78)
  @JvmStatic fun getLabelSuccessForeground(): Color = Color(0x36, 0x96, 0x50)
  @JvmStatic fun getPanelBackground(): Color = UIManager.getColor("Panel.background") ?: Color(0xF2, 0xF2, 0xF2)
  @JvmStatic fun getTreeBackground(): Color = UIManager.getColor("Tree.background") ?: Color.WHITE
  @JvmStatic fun getTreeForeground(): Color = UIManager.getColor("Tree.foreground") ?: Color.BLACK
  @JvmStatic fun isUnderDarcula(): Boolean = false
}
