/*
 * Copies frames that CEF renders offscreen into per-output viewport images. The first pixels of
 * each frame hold a header of ints, packed three color bytes per pixel and decoded by
 * PixelByteBufferReader through fromByteBuffer. The header gives the viewport count, the CEF
 * scroll offset, then an idHash, y and height for each viewport. updateImageFromCef matches each
 * header entry to a viewport registered with addViewPort under the same idHash, takes its vertical
 * bounds from the header, copies the dirty rows that fall inside it and returns the viewports it
 * wrote to. The raster height follows the largest viewport bottom, and changeRasterWidth pushes a
 * new width into every viewport's bounds.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.offscreen.raster

import com.intellij.codeInsight.codeVision.ui.popup.layouter.getBottom
import com.intellij.jupyter.core.fus.JupyterFeaturesCollector
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.JupyterWebLog
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.offscreen.NotebookOffScreenManager
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.SystemInfoRt
import com.intellij.ui.JBColor
import com.intellij.ui.JreHiDpiUtil
import java.awt.Color
import java.awt.Rectangle
import java.awt.image.BufferedImage
import java.awt.image.DataBufferInt
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.IntBuffer
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO
import kotlin.math.ceil
import kotlin.math.min
import kotlin.math.roundToInt

class JcefOffScreenRaster(
  width: Int,
  height: Int,
  private val offscreenManager: NotebookOffScreenManager,
) {
  /**
   * Changed only by changeRasterWidth, which also resizes every viewport's bounds to this width.
   */
  var width: Int = width
    private set

  /**
   * Set only by updateTotalHeightIfNeeded, to the largest bottom edge among the viewports.
   */
  var height: Int = height
    private set

  /**
   * The setter pushes the color to every registered viewport, and addViewPort copies it into new
   * ones. updateImageFromCef paints the header pixels with it.
   */
  var backgroundColor: Color = JBColor.BLACK
    set(value) {
      field = value
      viewPorts.values.forEach {
        it.backgroundColor = value
      }
    }

  /**
   * Keyed by the idHash that CEF writes into the frame header; updateViewportId rekeys entries.
   */
  private val viewPorts = ConcurrentHashMap<Int, JcefOffscreenViewPort>()

  /**
   * Scroll offset from the last header that passed the pixel-count check. Viewport bounds are
   * shifted up by this value before they are intersected with the dirty rects.
   */
  var cefScrollY: Int = 0

  /**
   * Shared by the bad-header and the not-covered reports, and nothing in this class resets it, so
   * at most one of the two reports is made.
   */
  private var cefErrorLogged = false

  /**
   * Assembles an int from the color bytes of two neighbouring pixels; [offset] selects which bytes are taken.
   */
  fun fromByteBuffer(bytes: ByteBuffer, firstPixelStart: Int, secondPixelStart: Int, offset: Int): Int =
    when (offset) {
      // Each pixel contributes its bytes 2, 1 and 0, in that order, and its fourth byte is
      // skipped. An int is four consecutive such bytes, with the first one in the low bits. Offset
      // 0 takes all three bytes of the first pixel and one byte of the second.
      0 ->
        ((bytes.get(firstPixelStart * 4 + 2).toInt() and 0xFF) shl 0) or
        ((bytes.get(firstPixelStart * 4 + 1).toInt() and 0xFF) shl 8) or
        ((bytes.get(firstPixelStart * 4 + 0).toInt() and 0xFF) shl 16) or
        ((bytes.get(secondPixelStart * 4 + 2).toInt() and 0xFF) shl 24)
      // Offset 1 takes two bytes from each pixel, and offset 2 (the else branch) takes one byte
      // and then three. So three ints fill exactly four pixels.
      1 ->
        ((bytes.get(firstPixelStart * 4 + 1).toInt() and 0xFF) shl 0) or
        ((bytes.get(firstPixelStart * 4 + 0).toInt() and 0xFF) shl 8) or
        ((bytes.get(secondPixelStart * 4 + 2).toInt() and 0xFF) shl 16) or
        ((bytes.get(secondPixelStart * 4 + 1).toInt() and 0xFF) shl 24)

      else ->
        ((bytes.get(firstPixelStart * 4 + 0).toInt() and 0xFF) shl 0) or
        ((bytes.get(secondPixelStart * 4 + 2).toInt() and 0xFF) shl 8) or
        ((bytes.get(secondPixelStart * 4 + 1).toInt() and 0xFF) shl 16) or
        ((bytes.get(secondPixelStart * 4 + 0).toInt() and 0xFF) shl 24)
    }

  /**
   * Copies the dirty parts of the CEF offscreen buffer into the registered viewports.
   *
   * The first pixels of [buffer] carry encoded ints (read with [PixelByteBufferReader]):
   * the number of viewports, the CEF scroll position and then idHash, y and height of each viewport.
   */
  fun updateImageFromCef(buffer: ByteBuffer, dirtyRects: Array<Rectangle>, bufferWidth: Int, bufferHeight: Int): Set<JcefOffscreenViewPort> {
    val graphicsConfigurationManager = this.offscreenManager.graphicsConfigurationManager

    val screenScale = graphicsConfigurationManager.screenScale

    JupyterWebLog.info {
      """
         |Received update from CEF $bufferWidth x $bufferHeight
         |Raster size: $width x $height
         |Screen scale: $screenScale hiDpi:${graphicsConfigurationManager.hiDpi} OS:${SystemInfoRt.OS_NAME}
         |Dirty rects: ${dirtyRects.joinToString(", ") { "x:${it.x} y:${it.y} w:${it.width} h:${it.height}" }}
         |Registered viewports count: ${viewPorts.size}
       """.trimMargin()
    }
    // With no registered viewport there is nowhere to copy to, so the frame is dropped before its
    // header is decoded.
    if (viewPorts.isEmpty()) {
      JupyterWebLog.info { "No viewports to update. Skipping update." }
      return emptySet()
    }

    // The first header int is read from pixels 0 and 1.
    if (bufferWidth < 2 || bufferHeight < 1) {
      JupyterWebLog.info { "Invalid buffer size: $bufferWidth x $bufferHeight. Skipping update." }
      return emptySet()
    }

    // Header pixel i is sampled at buffer pixel round(i * screenScale); at scale 2, pixels 0, 1
    // and 2 are read at 0, 2 and 4.
    val reader = PixelByteBufferReader(buffer, screenScale)

    val cefViewportsCount = reader.getInt()
    if (cefViewportsCount < 1) {
      JupyterWebLog.info { "Invalid CEF viewport count: $cefViewportsCount. Expected at least 1. Skipping update." }
      return emptySet()
    }
    JupyterWebLog.info { "CEF viewports count: $cefViewportsCount" }

    // The header holds 2 ints plus 3 per viewport, 4 bytes each, at 3 bytes per pixel. For one
    // viewport that is 5 ints, or 20 bytes, and ceil(6.67) gives 7 pixels, which is also the width
    // painted over below.
    val requiredPixels = ceil((cefViewportsCount * 3 + 2) * 4 / 3.0).toInt()
    if ((requiredPixels * screenScale).roundToInt() >= bufferWidth * bufferHeight) {
      JupyterWebLog.warn("Not enough pixels in CEF buffer. Required: $requiredPixels * $screenScale, buffer: $bufferWidth x $bufferHeight. Skipping update.")
      JupyterFeaturesCollector.logWebViewEvent(
        offscreenManager.editor, JupyterFeaturesCollector.WebViewEvent.CEF_VIEWPORTS_CEF_VIEWPORTS_UPDATE_ERROR_BLACK_SCREEN)
      return emptySet()
    }

    val cefRealScrollY = reader.getInt()

    JupyterWebLog.info { "New CEF scroll: $cefRealScrollY, saved CEF Scroll: $cefScrollY" }

    // A scroll change moves every viewport within the buffer, so the CEF dirty rects are replaced
    // by the whole buffer.
    val correctedDirtyRects =
      if (this.cefScrollY == cefRealScrollY) {
        dirtyRects
      }
      else {
        arrayOf(Rectangle(0, 0, bufferWidth, bufferHeight))
      }
    // Saved before the viewport entries are validated, so a frame rejected below still updates the
    // scroll.
    this.cefScrollY = cefRealScrollY

    val cefViewports = ArrayList<ViewportData>()
    for (i in 0 until cefViewportsCount) {
      cefViewports.add(ViewportData(reader.getInt(), reader.getInt(), reader.getInt()))
    }
    JupyterWebLog.info { "CEF viewports: ${cefViewports.joinToString(", ") { "${it.idHash} ${it.y}, ${it.height}" }}" }

    var boundsChanged = false

    val affectedPorts = mutableSetOf<JcefOffscreenViewPort>()
    // order() switches the byte order of the buffer itself. The header reader uses absolute byte
    // reads, which the order does not affect. The int view keeps its own position, which the row
    // copies move.
    val asIntBuffer =
      buffer.order(ByteOrder.LITTLE_ENDIAN).asIntBuffer()

    // Every frame with a bad header is rejected; only the first one is reported, so a bad frame is
    // logged once rather than on every update.
    val wrongSize = cefViewports.any {
      // A single entry with a negative y or height, or a height above 100,000, rejects the whole
      // frame.
      it.y < 0 || it.height < 0 || it.height > 100_000
    }
    if (wrongSize) {
      if (!cefErrorLogged) {
        JupyterFeaturesCollector.logWebViewEvent(
          offscreenManager.editor, JupyterFeaturesCollector.WebViewEvent.CEF_VIEWPORTS_CEF_VIEWPORTS_UPDATE_ERROR_WRONG_SIZE)
        logCefError(asIntBuffer, bufferWidth, bufferHeight, cefViewports)
        cefErrorLogged = true
      }
      return emptySet()
    }
    // Header entries with an unregistered idHash are skipped, and registered viewports missing
    // from the header are left untouched.
    for (dirtyRect in correctedDirtyRects) {
      cefViewports.forEach { cefViewport ->
        val viewPort = viewPorts[cefViewport.idHash] ?: return@forEach

        // Vertical placement comes from the header and overwrites y and height. x and width stay
        // as the raster set them.
        if (viewPort.bounds.y != cefViewport.y || viewPort.bounds.height != cefViewport.height) {
          JupyterWebLog.info {
            "Bounds changed for ${cefViewport.idHash}: ${viewPort.bounds.y} ${viewPort.bounds.height} -> ${cefViewport.y} ${
              cefViewport.height
            }"
          }
          viewPort.bounds = Rectangle(viewPort.bounds.x, cefViewport.y,
                                      viewPort.bounds.width, cefViewport.height)
          boundsChanged = true
        }

        // Subtracting the scroll turns page coordinates into buffer coordinates; scaleUpRect then
        // converts them to device pixels, the unit in which the dirty rects are compared.
        val viewportBounds = Rectangle(viewPort.bounds.x, viewPort.bounds.y - cefScrollY,
                                       viewPort.bounds.width, viewPort.bounds.height)

        val viewportScaledBounds = graphicsConfigurationManager.scaleUpRect(viewportBounds)

        val intersectionRect = dirtyRect.intersection(viewportScaledBounds)
        if (intersectionRect.isEmpty) {
          return@forEach
        }

        // Added before the checks on the destination buffer, so a viewport whose image has no int
        // raster is still returned.
        affectedPorts.add(viewPort)

        val destBuffer = viewPort.getOrCreateBuffer()
        val raster = destBuffer.raster ?: return@forEach
        val dataBuffer = raster.dataBuffer
        val dest = dataBuffer as? DataBufferInt ?: return@forEach

        for ((index, y) in (intersectionRect.y until intersectionRect.run { y + height }).withIndex()) {
          val sourceOffset = y * bufferWidth + intersectionRect.x
          // Row in the image is buffer row minus the scaled viewport top. For example, a viewport
          // whose scaled top is -40 receives buffer row 0 into its row 40.
          val targetOffset = ((index + intersectionRect.y - viewportScaledBounds.y) * viewportScaledBounds.width) + intersectionRect.x
          // Copies intersectionRect.width ints of one row directly into the image's backing array.
          asIntBuffer.position(sourceOffset).get(dest.data, targetOffset, intersectionRect.width)
        }

        // cover the pixels carrying the encoded viewport data with the background color
        if (intersectionRect.contains(0, 0)) {
          // The image row onto which buffer row 0 was copied.
          val pixelOffset = -viewportScaledBounds.y
          // Header pixels are spaced screenScale device pixels apart, so the painted band is
          // round(screenScale) rows tall.
          val pixelSize = screenScale.roundToInt()
          if (pixelSize < destBuffer.width && pixelOffset + pixelSize < destBuffer.height) {
            for (x in 0 until (requiredPixels * screenScale).roundToInt()) {
              for (y in pixelOffset until pixelOffset + pixelSize) {
                destBuffer.setRGB(x, y, this.backgroundColor.rgb)
              }
            }
          }
        }
      }
    }

    // Header bounds may have moved a viewport's bottom, so the raster height is recomputed once,
    // after all copies.
    if (boundsChanged) {
      updateTotalHeightIfNeeded()
    }

    // A valid header whose viewports missed every dirty rect is reported.
    if (!cefErrorLogged && cefViewports.isNotEmpty() && affectedPorts.isEmpty()) {
      JupyterFeaturesCollector.logWebViewEvent(
        offscreenManager.editor, JupyterFeaturesCollector.WebViewEvent.CEF_VIEWPORTS_UPDATE_ERROR_NOT_COVERED)
      logCefError(asIntBuffer, bufferWidth, bufferHeight, cefViewports)
      cefErrorLogged = true
    }

    if (affectedPorts.isNotEmpty() && !ApplicationManager.getApplication().isUnitTestMode) {
      JupyterFeaturesCollector.logWebViewEvent(
        offscreenManager.editor, JupyterFeaturesCollector.WebViewEvent.VIEWPORTS_UPDATED)

      JupyterWebLog.info { "Updated viewports: ${affectedPorts.joinToString(", ") { "${it.bounds.y}:${it.bounds.height}" }}" }
    }
    return affectedPorts
  }

  /**
   * Logs the header values, the registered viewports and, as Base64 PNG, the top-left corner of
   * the frame (at most 100 by 40 pixels) where the header pixels are. A failure while building the
   * report is logged instead of thrown, so it cannot break the update.
   */
  private fun logCefError(buffer: IntBuffer, width: Int, height: Int, cefViewports: List<ViewportData>) {
    try {
      // The row copies leave the position at the last row read; rewinding makes the image start at
      // pixel 0.
      buffer.rewind()
      val image = intBufferToBufferedImage(buffer, width, height)

      val imgpart = image.getSubimage(0, 0, min(width, 100), min(height, 40))
      val byteArrayOutputStream = ByteArrayOutputStream()
      ImageIO.write(imgpart, "png", byteArrayOutputStream)
      val encodedImage = Base64.getEncoder().encode(byteArrayOutputStream.toByteArray()).toString(Charsets.UTF_8)
      val graphicsConfigurationManager = this.offscreenManager.graphicsConfigurationManager
      val errorMessage = """
        |Jupyter CEF error
        |Buffer ${width}, ${height}, CEF scroll $cefScrollY, CEF viewports ${cefViewports.size}
        |Is hiDpi ${graphicsConfigurationManager.hiDpi}, screen scale ${graphicsConfigurationManager.screenScale}
        |${if (JreHiDpiUtil.isJreHiDPIEnabled()) "JRE-managed HiDPI" else "IDE-managed HiDPI"}
        |Cef Viewports: ${cefViewports.joinToString(" ") { " ${it.idHash} ${it.y} ${it.height}" }}
        |Viewports: ${viewPorts.entries.joinToString(" ") { " ${it.key} ${it.value.bounds.y} ${it.value.bounds.height}" }}
        |Buffer: $encodedImage
      """.trimMargin()
      JupyterWebLog.error(errorMessage)
    }
    catch (e: Throwable) {
      JupyterWebLog.error("Jupyter CEF error", e)
    }
  }

  private fun intBufferToBufferedImage(buffer: IntBuffer, width: Int, height: Int): BufferedImage {
    val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
    val raster = image.raster
    // After the rewind this copies limit() ints, so the copy throws if the limit is larger than
    // width * height.
    buffer.get((raster.dataBuffer as DataBufferInt).data, 0, buffer.limit())
    return image
  }

  /**
   * Recreates the buffers of the viewports that already have one.
   */
  fun updateViewports() {
    JupyterWebLog.info { "Updating viewports: ${viewPorts.values.joinToString(",")}" }

    // Viewports that never got a buffer stay without one.
    viewPorts.values.filter { it.hasBuffer() }.forEach { viewPort ->
      viewPort.getOrCreateBuffer()
    }
  }

  /**
   * Does nothing when the two ids are equal or the old id is unknown. A viewport already stored
   * under the new id is replaced.
   */
  fun updateViewportId(idHashOld: Int, idHashNew: Int) {
    if (idHashOld == idHashNew) return
    val viewPort = viewPorts.remove(idHashOld)
    if (viewPort != null) {
      JupyterWebLog.info { "Updated view port $idHashOld to $idHashNew" }
      viewPorts[idHashNew] = viewPort
    }
  }

  /**
   * The viewport spans the full raster width from x = 0. An existing entry with the same idHash is
   * replaced.
   */
  fun addViewPort(idHash: Int, top: Int, height: Int, viewPortController: JcefOffScreenComponentController): JcefOffscreenViewPort {
    val result = JcefOffscreenViewPort(
      Rectangle(0, top, width, height),
      viewPortController,
      this.offscreenManager.graphicsConfigurationManager)
    result.backgroundColor = backgroundColor

    viewPorts[idHash] = result
    JupyterWebLog.info { "Added viewport $idHash at $top, height $height" }

    updateTotalHeightIfNeeded()

    return result
  }

  fun removeViewPort(idHash: Int, viewPort: JcefOffscreenViewPort) {
    // The assert is checked only when JVM assertions are enabled; viewPort appears only in its
    // message.
    val removed = viewPorts.remove(idHash) != null
    assert(removed) {
      "View port $viewPort doesn't exist"
    }
    JupyterWebLog.info { "Removed view port $idHash" }

    // Removing the last viewport leaves the height unchanged, because updateTotalHeightIfNeeded
    // returns early on an empty map.
    updateTotalHeightIfNeeded()
  }

  fun changeRasterWidth(newWidth: Int) {
    if (newWidth == width) return
    // With assertions disabled, a zero or negative width is still applied. Only the bounds change
    // here; existing viewport buffers are left as they are.
    assert(newWidth > 0) {
      "$newWidth <= 0"
    }
    viewPorts.values.forEach {
      it.bounds = Rectangle(it.bounds.x, it.bounds.y, newWidth, it.bounds.height)
    }
    JupyterWebLog.info { "Raster width changed from $width to $newWidth" }
    this.width = newWidth
  }

  fun updateTotalHeightIfNeeded() {
    val requiredHeight = viewPorts.values.mapNotNull {
      it.bounds.getBottom()
    }.maxOrNull() ?: return
    if (height == requiredHeight) return
    JupyterWebLog.info { "Total height changed from $height to $requiredHeight" }
    this.height = requiredHeight
  }

  /**
   * Reads the header ints in order; each call continues from where the previous one stopped.
   */
  inner class PixelByteBufferReader(private val buffer: ByteBuffer, private val screenScale: Float) {
    /**
     * Which of the current pixel's three data bytes the next int starts at: 0, 1 or 2.
     */
    private var offset = 0
    private var pixelIndex = 0
    fun getInt(): Int {
      val value =
        fromByteBuffer(buffer, (pixelIndex * screenScale).roundToInt(), ((pixelIndex + 1) * screenScale).roundToInt(), offset)
      ++offset
      ++pixelIndex
      // After offset 2 the int ended on the last byte of the next pixel, so pixelIndex moves past
      // that pixel as well: ints start at pixels 0, 1, 2, then 4, 5, 6, then 8.
      if (offset > 2) {
        offset = 0
        pixelIndex++
      }
      return value
    }
  }

  /**
   * One header entry: the key into viewPorts, then the top and height in page coordinates, before
   * scrolling.
   */
  class ViewportData(val idHash: Int, val y: Int, val height: Int)
}
