// Stand-in for the embedded browser's request handler, so that the plug-in runs outside the IDE.
package org.cef.handler

import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.network.CefRequest

abstract class CefRequestHandlerAdapter {
  /** True cancels the navigation. */
  open fun onBeforeBrowse(browser: CefBrowser?, frame: CefFrame?, request: CefRequest, userGesture: Boolean, isRedirect: Boolean): Boolean = false
}
