package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.jcef

import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.JupyterWebLog
import com.intellij.jupyter.core.jupyter.nbformat.JupyterNotebook
import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.handler.CefRequestHandlerAdapter
import org.cef.network.CefRequest
import java.net.InetAddress
import java.net.URI

/**
 * Keeps the outputs page of [notebook] in place: the main frame may only go to pages on the loopback server
 * that serves it (or inline pages); any other navigation is cancelled, as links open outside.
 */
internal class JupyterCefRequestHandler(private val notebook: JupyterNotebook) : CefRequestHandlerAdapter() {
  override fun onBeforeBrowse(browser: CefBrowser?, frame: CefFrame?, request: CefRequest, userGesture: Boolean, isRedirect: Boolean): Boolean {
    // Frames other than the main frame, such as an output's iframes, are let through; only the
    // main frame's navigation is checked.
    if (frame?.isMain == false) return false
    val uri = runCatching { URI(request.url) }.getOrNull()
    // A URL that does not parse, or one without a host, is refused unless its scheme is "data" or
    // "about".
    val allowed = uri != null && (uri.scheme in setOf("data", "about") || uri.host?.let(::isLoopback) == true)
    if (!allowed) JupyterWebLog.info { "Navigation to ${request.url} cancelled in outputs of a notebook with ${notebook.cellsCount()} cells" }
    // Returning true cancels the navigation, so a refused URL is never loaded.
    return !allowed
  }

  /**
   * "localhost" is accepted without a lookup; any other host is resolved, and a failed lookup
   * counts as not loopback.
   */
  private fun isLoopback(host: String): Boolean =
    host == "localhost" || runCatching { InetAddress.getByName(host).isLoopbackAddress }.getOrDefault(false)
}
