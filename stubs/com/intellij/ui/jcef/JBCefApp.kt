// Stand-in for the host IDE's embedded browser application, so that the plug-in runs outside the IDE: the renderer stand-in is supported unless `ide.browser.jcef.enabled` is false.
package com.intellij.ui.jcef

object JBCefApp {
  @JvmStatic
  fun isSupported(): Boolean = System.getProperty("ide.browser.jcef.enabled", "true").toBoolean()
}
