// Stand-in for the host IDE's thread checks, so that the plug-in runs outside the IDE.
package com.intellij.util.concurrency

import javax.swing.SwingUtilities

object ThreadingAssertions {
  @JvmStatic
  fun assertEventDispatchThread() = check(SwingUtilities.isEventDispatchThread()) { "Access is allowed from the EDT only" }
}
