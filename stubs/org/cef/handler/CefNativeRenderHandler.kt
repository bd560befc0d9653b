// Stand-in for the embedded browser's off-screen render handler, so that the plug-in runs outside the IDE.
package org.cef.handler

import org.cef.browser.CefBrowser
import org.cef.callback.CefDragData
import java.awt.Point
import java.awt.Rectangle
import java.nio.ByteBuffer

interface CefNativeRenderHandler {
  fun getViewRect(browser: CefBrowser?): Rectangle
  fun getScreenInfo(browser: CefBrowser?, screenInfo: CefScreenInfo): Boolean
  fun getScreenPoint(browser: CefBrowser?, viewPoint: Point): Point
  fun getDeviceScaleFactor(browser: CefBrowser?): Double
  fun onPaintWithSharedMem(browser: CefBrowser?, popup: Boolean, dirtyRectsCount: Int, sharedMemName: String?, boostHandle: Long, width: Int, height: Int)
  fun disposeNativeResources()
  fun onPopupShow(browser: CefBrowser?, show: Boolean)
  fun onPopupSize(browser: CefBrowser, size: Rectangle)
  fun onPaint(browser: CefBrowser?, popup: Boolean, dirtyRects: Array<Rectangle>, buffer: ByteBuffer, width: Int, height: Int)
  fun onCursorChange(browser: CefBrowser?, cursor: Int): Boolean
  fun startDragging(browser: CefBrowser?, dragData: CefDragData?, mask: Int, x: Int, y: Int): Boolean
  fun updateDragCursor(browser: CefBrowser?, operation: Int)
}
