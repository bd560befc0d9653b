// Stand-in for the host IDE's scroll pane factory, so that the plug-in runs outside the IDE.
package com.intellij.ui

import com.intellij.ui.components.JBScrollPane
import java.awt.Component
import javax.swing.BorderFactory
import javax.swing.JScrollPane

object ScrollPaneFactory {
  @JvmStatic
  fun createScrollPane(view: Component?, withoutBorder: Boolean): JScrollPane =
    JBScrollPane(view).apply { if (withoutBorder) border = BorderFactory.createEmptyBorder() }
}
