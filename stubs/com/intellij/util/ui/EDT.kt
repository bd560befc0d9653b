// Stand-in for the host IDE's event dispatch thread checks, so that the plug-in runs outside the IDE.
package com.intellij.util.ui

import javax.swing.SwingUtilities

object EDT {
  @JvmStatic
  fun isCurrentThreadEdt(): Boolean = SwingUtilities.isEventDispatchThread()

  @JvmStatic
  fun assertIsEdt() = check(isCurrentThreadEdt()) { "Access is allowed from the EDT only" }
}
