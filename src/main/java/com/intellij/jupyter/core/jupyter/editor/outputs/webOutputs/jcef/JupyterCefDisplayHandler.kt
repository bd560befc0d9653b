/*
 * Forwards every console message of the outputs page to the web log with its source and line.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.jcef

import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.JupyterWebLog
import org.cef.browser.CefBrowser
import org.cef.handler.CefDisplayHandlerAdapter

/** Sends the outputs page's console messages to the web log. */
internal class JupyterCefDisplayHandler : CefDisplayHandlerAdapter() {
  override fun onConsoleMessage(browser: CefBrowser?, message: String?, source: String?, line: Int): Boolean {
    JupyterWebLog.info { "[web console] $source:$line $message" }
    // False lets the browser go on with its usual handling of the message.
    return false
  }
}
