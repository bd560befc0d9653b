// Stand-in for the embedded browser's download handler, so that the plug-in runs outside the IDE.
package org.cef.handler

import org.cef.browser.CefBrowser
import org.cef.callback.CefBeforeDownloadCallback

interface CefDownloadHandler {
  fun onBeforeDownload(browser: CefBrowser?, url: String, suggestedName: String, callback: CefBeforeDownloadCallback)
}
