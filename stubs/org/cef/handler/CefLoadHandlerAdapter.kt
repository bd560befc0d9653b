// Stand-in for the embedded browser's load handler, so that the plug-in runs outside the IDE.
package org.cef.handler

import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame

abstract class CefLoadHandlerAdapter {
  open fun onLoadEnd(browser: CefBrowser?, frame: CefFrame?, httpStatusCode: Int) {}
  open fun onLoadError(browser: CefBrowser?, frame: CefFrame?, errorCode: Int, errorText: String?, failedUrl: String?) {}
}
