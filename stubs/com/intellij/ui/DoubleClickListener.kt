// Stand-in for the host IDE's double-click listener, so that the plug-in runs outside the IDE.
package com.intellij.ui

import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JComponent

abstract class DoubleClickListener : MouseAdapter() {
  /** Returns true when the click was handled. */
  protected abstract fun onDoubleClick(e: MouseEvent): Boolean

  override fun mouseClicked(e: MouseEvent) {
    if (e.clickCount == 2 && onDoubleClick(e)) e.consume()
  }

  fun installOn(component: JComponent) = component.addMouseListener(this)
}
