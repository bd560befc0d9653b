// Stand-in for the host IDE's left-and-right container, so that the plug-in runs outside the IDE.
package com.intellij.ui.components

import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

class TwoSideComponent(left: JComponent, right: JComponent) : JPanel(BorderLayout()) {
  init {
    add(left, BorderLayout.WEST)
    add(right, BorderLayout.EAST)
    isOpaque = false
  }
}
