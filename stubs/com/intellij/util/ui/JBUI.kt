// Stand-in for the host IDE's scaled borders and panels, so that the plug-in runs outside the IDE (scale 1).
package com.intellij.util.ui

import com.intellij.util.ui.components.BorderLayoutPanel
import java.awt.Component
import javax.swing.BorderFactory
import javax.swing.border.Border

object JBUI {
  object Borders {
    @JvmStatic fun empty(all: Int): Border = BorderFactory.createEmptyBorder(all, all, all, all)
    @JvmStatic fun empty(vertical: Int, horizontal: Int): Border = BorderFactory.createEmptyBorder(vertical, horizontal, vertical, horizontal)
    @JvmStatic fun empty(top: Int, left: Int, bottom: Int, right: Int): Border = BorderFactory.createEmptyBorder(top, left, bottom, right)
    @JvmStatic fun emptyBottom(offset: Int): Border = empty(0, 0, offset, 0)
  }

  object Panels {
    @JvmStatic fun simplePanel(center: Component): BorderLayoutPanel = BorderLayoutPanel().addToCenter(center)
  }
}
