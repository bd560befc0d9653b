// Stand-in for the host IDE's first-shown notifier, so that the plug-in runs outside the IDE.
package com.intellij.util.ui.update

import java.awt.Component
import javax.swing.SwingUtilities

object UiNotifyConnector {
  /** The stand-in has no screen: a component counts as shown once the current EDT event is done, so [runnable] runs then. */
  @JvmStatic
  fun doWhenFirstShown(component: Component, runnable: Runnable) {
    SwingUtilities.invokeLater(runnable)
  }
}
