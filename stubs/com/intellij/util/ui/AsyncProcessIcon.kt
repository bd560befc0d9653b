// Stand-in for the host IDE's busy indicator component, so that the plug-in runs outside the IDE.
package com.intellij.util.ui

import java.awt.Dimension
import javax.swing.JComponent

/** A blank 16x16 component named [name]. */
open class AsyncProcessIcon(name: String) : JComponent() {
  init {
    this.name = name
    preferredSize = Dimension(16, 16)
  }
}
