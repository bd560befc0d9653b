// Stand-in for the host IDE's event dispatch thread checks, so that the plug-in runs outside the IDE.
package com.intellij.util.ui

import com.intellij.util.concurrency.ThreadingAssertions

object EDT {
  @JvmStatic
  fun assertIsEdt() = ThreadingAssertions.assertEventDispatchThread()
}
