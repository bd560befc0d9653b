// Stand-in for the host IDE's UI DSL placeholder, so that the plug-in runs outside the IDE.
package com.intellij.ui.dsl.builder

import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

/** A slot in a row whose component can be replaced later. */
class Placeholder internal constructor() {
  internal val holder = JPanel(BorderLayout()).apply { isOpaque = false }
  private var current: JComponent? = null

  fun getComponent(): JComponent? = current

  fun setComponent(component: JComponent?) {
    holder.removeAll()
    current = component
    if (component != null) holder.add(component, BorderLayout.CENTER)
    holder.revalidate()
    holder.repaint()
  }
}
