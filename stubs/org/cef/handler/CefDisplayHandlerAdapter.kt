// Stand-in for the embedded browser's display handler, so that the plug-in runs outside the IDE.
package org.cef.handler

import org.cef.browser.CefBrowser

abstract class CefDisplayHandlerAdapter {
  /** True marks the console message as handled. */
  open fun onConsoleMessage(browser: CefBrowser?, message: String?, source: String?, line: Int): Boolean = false
}
