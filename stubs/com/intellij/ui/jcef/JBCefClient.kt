// Stand-in for the host IDE's embedded browser client, so that the plug-in runs outside the IDE: keeps the handlers it is given.
package com.intellij.ui.jcef

import org.cef.browser.CefBrowser
import org.cef.handler.CefDisplayHandlerAdapter
import org.cef.handler.CefDownloadHandler
import org.cef.handler.CefJSDialogHandlerAdapter
import org.cef.handler.CefLoadHandlerAdapter
import org.cef.handler.CefRequestHandlerAdapter

/**
 * Add and remove only edit these lists, and the browser argument is ignored. No handler is ever
 * called here, whereas the IDE's client hands browser events to the handlers it is given.
 */
class JBCefClient {
  val loadHandlers: MutableList<CefLoadHandlerAdapter> = mutableListOf()
  val requestHandlers: MutableList<CefRequestHandlerAdapter> = mutableListOf()
  val displayHandlers: MutableList<CefDisplayHandlerAdapter> = mutableListOf()
  val downloadHandlers: MutableList<CefDownloadHandler> = mutableListOf()
  val jsDialogHandlers: MutableList<CefJSDialogHandlerAdapter> = mutableListOf()

  fun addLoadHandler(handler: CefLoadHandlerAdapter, browser: CefBrowser) = apply { loadHandlers += handler }
  fun addRequestHandler(handler: CefRequestHandlerAdapter, browser: CefBrowser) = apply { requestHandlers += handler }
  fun removeRequestHandler(handler: CefRequestHandlerAdapter, browser: CefBrowser) { requestHandlers -= handler }
  fun addDisplayHandler(handler: CefDisplayHandlerAdapter, browser: CefBrowser) = apply { displayHandlers += handler }
  fun removeDisplayHandler(handler: CefDisplayHandlerAdapter, browser: CefBrowser) { displayHandlers -= handler }
  fun addDownloadHandler(handler: CefDownloadHandler, browser: CefBrowser) = apply { downloadHandlers += handler }
  fun removeDownloadHandle(handler: CefDownloadHandler, browser: CefBrowser) { downloadHandlers -= handler }
  fun addJSDialogHandler(handler: CefJSDialogHandlerAdapter, browser: CefBrowser) = apply { jsDialogHandlers += handler }
  fun removeJSDialogHandler(handler: CefJSDialogHandlerAdapter, browser: CefBrowser) { jsDialogHandlers -= handler }
}
