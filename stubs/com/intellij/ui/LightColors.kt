// Stand-in for the host IDE's light background colours, so that the plug-in runs outside the IDE.
package com.intellij.ui

import java.awt.Color

object LightColors {
  @JvmField val YELLOW: Color = Color(0xFF, 0xFF, 0xCC)
}
