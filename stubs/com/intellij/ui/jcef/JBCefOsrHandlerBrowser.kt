// Stand-in for the host IDE's off-screen embedded browser, so that the plug-in runs outside the IDE: keeps its URL, render handler and client, loads the preview page stand-in; paints nothing.
package com.intellij.ui.jcef

import com.intellij.notebooks.jupyter.core.jupyter.preview.JupyterPreviewPage
import com.intellij.openapi.Disposable
import org.cef.browser.CefBrowser
import org.cef.handler.CefNativeRenderHandler
import java.awt.event.MouseWheelEvent

class JBCefOsrHandlerBrowser private constructor(url: String, val renderHandler: CefNativeRenderHandler, val isMouseWheelEventEnabled: Boolean) : Disposable {
  val cefBrowser: CefBrowser = CefBrowser(url)
  val jbCefClient: JBCefClient = JBCefClient()
  var openLinksInExternalBrowser: Boolean = false
  var isCreated: Boolean = false
    private set
  var isDisposed: Boolean = false
    private set
  val mouseWheelEvents: MutableList<MouseWheelEvent> = mutableListOf()
  /** The page loaded from the URL once the browser is created. */
  private var page: JupyterPreviewPage? = null

  fun createImmediately() {
    isCreated = true
    page = JupyterPreviewPage(cefBrowser.url).takeIf { it.open() }
  }

  /** Hands a wheel event to the page; the stand-in keeps it. */
  fun sendMouseWheelEvent(event: MouseWheelEvent) {
    mouseWheelEvents += event
  }

  override fun dispose() {
    isDisposed = true
    page?.close()
  }

  companion object {
    @JvmStatic
    fun create(url: String, renderHandler: CefNativeRenderHandler, isMouseWheelEventEnabled: Boolean): JBCefOsrHandlerBrowser =
      JBCefOsrHandlerBrowser(url, renderHandler, isMouseWheelEventEnabled)
  }
}
