// Stand-in for the host IDE's list renderer DSL text options, so that the plug-in runs outside the IDE.
package com.intellij.ui.dsl.listCellRenderer

import java.awt.Color

class LcrTextInitParams(var foreground: Color) {
  val greyForeground: Color = Color.GRAY
}
