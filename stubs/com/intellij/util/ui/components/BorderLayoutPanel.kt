// Stand-in for the host IDE's border-layout panel, so that the plug-in runs outside the IDE.
package com.intellij.util.ui.components

import java.awt.BorderLayout
import java.awt.Component
import javax.swing.JPanel

open class BorderLayoutPanel(hgap: Int = 0, vgap: Int = 0) : JPanel(BorderLayout(hgap, vgap)) {
  fun addToCenter(component: Component): BorderLayoutPanel = apply { add(component, BorderLayout.CENTER) }
  fun addToRight(component: Component): BorderLayoutPanel = apply { add(component, BorderLayout.EAST) }
}
