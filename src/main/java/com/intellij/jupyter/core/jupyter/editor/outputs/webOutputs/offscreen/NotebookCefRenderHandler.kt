/*
 * Receives off-screen rendering callbacks from the CEF browser and routes their pixels into the
 * notebook editor. Frames that arrive through shared memory are unpacked into a pixel buffer plus
 * dirty rectangles and passed to onPaint, which sends popup pixels to the popup manager and page
 * pixels to the shared raster. The geometry reported to the browser comes from the editor's
 * visible area, scaled through the graphics configuration manager. Swing-facing work (popup
 * visibility, cursor, viewport change notices) is posted with invokeLater rather than run inside
 * the callback. The shared-memory cache stays open until disposeNativeResources closes it.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.offscreen

import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.offscreen.raster.JcefOffScreenRaster
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.offscreen.raster.JcefOffscreenViewPort
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.impl.EditorImpl
import com.jetbrains.cef.SharedMemoryCache
import java.awt.Cursor
import java.awt.Point
import java.awt.Rectangle
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.swing.SwingUtilities
import org.cef.browser.CefBrowser
import org.cef.callback.CefDragData
import org.cef.handler.CefNativeRenderHandler
import org.cef.handler.CefScreenInfo

class NotebookCefRenderHandler(val editor: EditorImpl,
                               val popupManager: NotebookPopupManager,
                               private val raster: JcefOffScreenRaster,
                               private val graphicsConfigurationManager: NotebookGraphicsConfigurationManager
) : CefNativeRenderHandler {

  /**
   * Keeps shared-memory segments across paint calls, looked up by name and handle.
   */
  private val sharedMemCache = SharedMemoryCache()

  override fun getViewRect(browser: CefBrowser?): Rectangle {
    // Width excludes the vertical scroll bar and, outside JRE HiDPI mode, is divided by the scale.
    // Example: visible width 1000, scroll bar 15, scale 2 gives scaleDown(985) = 493. A null
    // visible rect yields an empty rect.
    val visibleRect = editor.contentComponent.visibleRect
    return if (visibleRect != null)
      Rectangle(0, 0,
                graphicsConfigurationManager.scaleDownHiDPIAware(visibleRect.width - (editor.scrollPane.verticalScrollBar?.width ?: 0)),
                graphicsConfigurationManager.scaleDownHiDPIAware(visibleRect.height))
    else
      Rectangle(0, 0, 0, 0)
  }

  override fun getScreenInfo(browser: CefBrowser?, screenInfo: CefScreenInfo): Boolean {
    val viewRect = getViewRect(browser)
    val maxDepth = 24
    val depthPerComponent = 8 // bits per channel: red, green, blue
    val isMonochrome = false
    // The same view rect is reported as both the screen rect and the available rect.
    screenInfo.Set(getDeviceScaleFactor(browser), maxDepth, depthPerComponent, isMonochrome, viewRect, viewRect)
    return true
  }

  /**
   * View coordinates are returned unchanged as screen coordinates.
   */
  override fun getScreenPoint(browser: CefBrowser?, viewPoint: Point): Point {
    return viewPoint
  }

  override fun getDeviceScaleFactor(browser: CefBrowser?): Double {
    return graphicsConfigurationManager.screenScale.toDouble()
  }

  override fun onPaintWithSharedMem(browser: CefBrowser?,
                                    popup: Boolean,
                                    dirtyRectsCount: Int,
                                    sharedMemName: String?,
                                    boostHandle: Long,
                                    width: Int,
                                    height: Int) {
    // A frame without a segment name is dropped.
    if (sharedMemName == null) return
    // The frame's size and rect count are stored on the cached segment before it is wrapped, so
    // the wrappers see this frame's dimensions.
    val mem = sharedMemCache.get(sharedMemName, boostHandle).apply {
      this.width = width
      this.height = height
      this.dirtyRectsCount = dirtyRectsCount
    }
    val buffer = mem.wrapRaster()
    // If the count is zero or negative, the whole frame is treated as dirty.
    var dirtyRects = arrayOf(Rectangle(0, 0, width, height))
    if (dirtyRectsCount > 0) {
      // Each dirty rectangle is stored as four little-endian ints: x, y, width, height
      val rects = mem.wrapRects().order(ByteOrder.LITTLE_ENDIAN).asIntBuffer()
      // Rectangle c starts at int index c*4. Example: the third rectangle (c = 2) reads ints 8 to
      // 11.
      dirtyRects = Array(dirtyRectsCount) { c ->
        val pos = c * 4
        Rectangle(rects.get(pos), rects.get(pos + 1), rects.get(pos + 2), rects.get(pos + 3))
      }
    }
    onPaint(browser, popup, dirtyRects, buffer!!, width, height)
  }

  override fun disposeNativeResources() {
    sharedMemCache.close()
  }

  /**
   * A false show hides the popup; true shows it.
   */
  override fun onPopupShow(browser: CefBrowser?, show: Boolean) {
    scheduleOnEdt {
      if (!show) {
        popupManager.tryHide()
      }
      else {
        popupManager.tryShow()
      }
    }
  }

  override fun onPopupSize(browser: CefBrowser, size: Rectangle) {
    scheduleOnEdt {
      popupManager.setPopupRect(size)
    }
  }

  override fun onPaint(browser: CefBrowser?,
                       popup: Boolean,
                       dirtyRects: Array<Rectangle>,
                       buffer: ByteBuffer,
                       width: Int,
                       height: Int) {
    // Frames arriving after the editor is disposed are ignored.
    if (editor.isDisposed) return
    try {
      if (popup) {
        // Only the first dirty rectangle is passed on. An empty array throws and ends in the catch
        // below.
        popupManager.updatePopupImage(dirtyRects.first(), buffer)
        scheduleOnEdt {
          popupManager.tryShow()
        }
      }
      else {
        // Only the viewports the raster reports as affected get contentChanged, on the EDT;
        // nothing is scheduled if the set is empty.
        val affectedPorts: Set<JcefOffscreenViewPort> = raster.updateImageFromCef(buffer, dirtyRects, width, height)

        if (affectedPorts.isNotEmpty()) {
          scheduleOnEdt {
            affectedPorts.forEach { it.viewPortComponentController.contentChanged() }
          }
        }
      }
    }catch (t:Throwable) {
      Logger.getInstance(NotebookCefRenderHandler::class.java).error(t)
    }
  }

  /**
   * The browser's cursor int is used directly as an AWT cursor type, on whichever component the
   * popup manager reports as current. The method returns true.
   */
  override fun onCursorChange(browser: CefBrowser?, cursor: Int): Boolean {
    scheduleOnEdt {
      popupManager.currentComponent?.cursor = Cursor(cursor)
    }
    return true
  }

  /**
   * Returning false means no drag operation is started.
   */
  override fun startDragging(browser: CefBrowser?, dragData: CefDragData?, mask: Int, x: Int, y: Int): Boolean {
    return false
  }

  override fun updateDragCursor(browser: CefBrowser?, operation: Int) {}

  private fun scheduleOnEdt(runnable: Runnable) {
    SwingUtilities.invokeLater(runnable)
  }
}
