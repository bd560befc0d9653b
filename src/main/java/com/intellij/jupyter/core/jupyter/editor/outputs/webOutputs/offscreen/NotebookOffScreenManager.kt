/*
 * Renders every web cell output of one notebook editor in a single offscreen JCEF browser, drawn
 * into a shared raster where each output owns a horizontal slice (its viewport). The first init
 * builds the raster, popup manager, render handler, browser and cefManager in dependency order.
 * The second init hooks editor resize, scrollbar and screen-scale listeners plus the CEF handlers.
 * Bounds reported by the web page arrive in changeCellBounds, are kept in cellOutputBounds and
 * applied to the matching outputs. Scrolling is merged through a queue into
 * requestCEFUpdateVisibleViewport, which either scrolls the browser or asks it to repaint the
 * visible outputs.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.offscreen

import com.intellij.jupyter.core.fus.JupyterFeaturesCollector
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.CellOutputBounds
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.JupyterWebLog
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.JupyterWebOutputInfo
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.messages.BackToFrontRepaintOutputsMessage
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.messages.BackToFrontScrollToOffsetMessage
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.utils.launchBackground
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.jcef.JupyterCefDisplayHandler
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.jcef.JupyterCefDownloadHandler
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.jcef.JupyterCefJSDialogHandler
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.jcef.JupyterCefLoadHandler
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.jcef.JupyterCefRequestHandler
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.offscreen.raster.JcefOffScreenRaster
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.offscreen.raster.MouseWheelForwarder
import com.intellij.jupyter.core.jupyter.helper.notebookFileOrNull
import com.intellij.notebooks.ui.bind
import com.intellij.notebooks.ui.visualization.NotebookUtil.notebookAppearance
import com.intellij.notebooks.visualization.outputs.NotebookOutputInlayShowable
import com.intellij.notebooks.visualization.ui.NotebookUiUtils
import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.util.Disposer
import com.intellij.ui.jcef.JBCefOsrHandlerBrowser
import com.intellij.util.ui.update.MergingUpdateQueue
import com.intellij.util.ui.update.Update
import java.awt.Dimension
import java.awt.Rectangle
import java.awt.event.AdjustmentListener
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent
import javax.swing.JComponent
import javax.swing.SwingUtilities

class NotebookOffScreenManager(
  val editor: EditorImpl,
  url: String
) : Disposable
{
  // Last reported bounds per output id, kept even when no output with that id exists yet, so
  // createOrUpdateViewPort can apply them once the output is created.
  private val cellOutputBounds = HashMap<String, CellOutputBounds>()
  // Live outputs by id; requestCEFUpdateVisibleViewport, getCellOffset and changeCellBounds all
  // read this map.
  internal val cellOutputs = HashMap<String, NotebookOffscreenCellOutput>()

  // Registered as a child so it is disposed together with this manager.
  val graphicsConfigurationManager: NotebookGraphicsConfigurationManager = NotebookGraphicsConfigurationManager.get(editor).also {
    Disposer.register(this, it)
  }

  private val raster: JcefOffScreenRaster
  private val popupManager: NotebookPopupManager
  private val cefHandler: NotebookCefRenderHandler
  private val mouseWheelForwarder: MouseWheelForwarder

  internal val browser: JBCefOsrHandlerBrowser

  private val cefManager: NotebookCefManager
  private val queue: MergingUpdateQueue
  // Starts at (-1, -1) so the first real resize event never equals it and always reaches
  // onSizeChanged.
  internal var lastEditorContentSize: Dimension

  init {

    // Init render and browser
    raster = JcefOffScreenRaster(editor.contentComponent.width - (editor.scrollPane.verticalScrollBar?.width
                                                                  ?: 0), editor.contentComponent.visibleRect.height, this)
    // The binding lives as long as this manager, so later editor background changes keep reaching
    // the raster.
    editor.notebookAppearance.editorBackgroundColor.bind(this) { raster.backgroundColor = it }

    popupManager = NotebookPopupManager(raster, editor)

    cefHandler = NotebookCefRenderHandler(editor, popupManager, raster, graphicsConfigurationManager)
    browser = JBCefOsrHandlerBrowser.create(url, cefHandler, false)
    Disposer.register(this, browser)

    mouseWheelForwarder = MouseWheelForwarder(browser, graphicsConfigurationManager)
    val loadHandler = JupyterCefLoadHandler(browser, editor)
    Disposer.register(this, loadHandler)
    browser.jbCefClient.addLoadHandler(loadHandler, browser.cefBrowser)
    browser.openLinksInExternalBrowser = true

    browser.createImmediately()

    // Init processing
    cefManager = NotebookCefManager(editor, raster, popupManager, browser, graphicsConfigurationManager, mouseWheelForwarder)

    // Resize requests that arrive within 500 ms of each other are merged, and the queue is
    // disposed with this manager.
    queue = MergingUpdateQueue("resize", 500, true, null, this)
    lastEditorContentSize = Dimension(-1, -1)
  }

  // Removes the three listeners added in the second init. The browser, queues, outputs and CEF
  // handlers are torn down through their Disposer registrations.
  override fun dispose() {
    editor.contentComponent.removeComponentListener(componentListener)
    editor.scrollPane.verticalScrollBar.removeAdjustmentListener(scrollListener)
    NotebookGraphicsConfigurationManager.get(editor).listeners.removeListener(graphicsConfigurationListener)

    cellOutputs.clear()
    cefHandler.popupManager.editor = null
  }

  companion object {
    fun create(editor: EditorImpl) = NotebookOffScreenManager(editor, "")
  }

  // Counts outputs in earlier cells. For example, outputs in cells 0, 0 and 2 with cellIndex 2
  // give 2.
  internal fun getCellOffset(cellIndex: Int) = cellOutputs.values.count { cellOutput -> cellOutput.info.cellIndex < cellIndex }

  // Resizes the offscreen browser when the editor content size changes
  private val componentListener = object : ComponentAdapter() {
    override fun componentResized(e: ComponentEvent) {
      val newSize = editor.contentComponent.size
      // Resize events that leave the size unchanged are dropped here before anything is queued.
      if (newSize == lastEditorContentSize) return
      lastEditorContentSize = newSize
      onSizeChanged(newSize.width, newSize.height)
    }
  }
  // Lazy, so the queue is created only when the scroll listener first fires. It merges events
  // within 100 ms.
  private val viewportQueue: MergingUpdateQueue by lazy { MergingUpdateQueue("NotebookCellInlayManager Viewport Update", 100, true, null, this, null, true) }
  private val scrollListener: AdjustmentListener by lazy {
    AdjustmentListener {
      // Each update uses this manager as its identity, so a burst of scroll events collapses into
      // one viewport refresh.
      viewportQueue.queue(object : Update(this@NotebookOffScreenManager) {
        override fun run() {
          requestCEFUpdateVisibleViewport()
        }
      })
    }
  }
  // When the screen scale changes, raster viewports are recomputed and CEF is told to re-read the
  // screen info.
  private val graphicsConfigurationListener: NotebookGraphicsConfigurationManager.ScreenScaleChangedListener =
    NotebookGraphicsConfigurationManager.ScreenScaleChangedListener {
      raster.updateViewports()
      browser.cefBrowser.notifyScreenInfoChanged()
    }

  // Kept in a second init because Kotlin initializes members in textual order, and the listeners
  // declared above are not assigned until after the first init.
  init {
    editor.contentComponent.addComponentListener(componentListener)
    editor.scrollPane.verticalScrollBar.addAdjustmentListener(scrollListener)
    NotebookGraphicsConfigurationManager.get(editor).listeners.addListener(graphicsConfigurationListener)

    initHandlers()
  }

  fun requestCEFUpdateVisibleViewport() {
    JupyterWebLog.info { "Requesting CEF update visible viewport" }

    if (cellOutputs.isEmpty()) {
      JupyterWebLog.info { "No cell outputs to update viewport" }
      return
    }

    // Check if ALL cell outputs have empty viewports
    val allViewportsAreEmpty = cellOutputs.values.all { it.viewport == null || it.viewport?.width == 0 }
    if (allViewportsAreEmpty) {
      JupyterWebLog.info { "All viewports are empty, skip viewport update. Cell outputs: ${cellOutputs.values.joinToString(",") { it.info.toString() }}" }
      return
    }

    val visibleComponentIds = mutableListOf<String>()
    var firstVisibleComponent: NotebookOffscreenCellOutput? = null
    var firstVisibleComponentY: Int = Int.MIN_VALUE
    val editorViewportRect = editor.scrollPane.viewport.viewRect

    JupyterWebLog.info {
      """
        |Visible area ${editorViewportRect}
        |Visible outputs in editor: ${cellOutputs.filter { NotebookUiUtils.intersectsEvenIfEmpty(editorViewportRect, it.value.getViewportInEditor(editor)) }.values.joinToString(",") { "${it.id}:${it.viewport}" }}
        |Not Visible outputs in editor: ${cellOutputs.filter { !NotebookUiUtils.intersectsEvenIfEmpty(editorViewportRect, it.value.getViewportInEditor(editor)) }.values.joinToString(",") { "${it.id}:${it.viewport}" }}
        |Not initialized outputs: ${cellOutputs.filter { it.value.viewport == null }.values.joinToString(",") { "${it.id}:${it.getViewportInEditor(editor)}" }}
      """.trimMargin()
    }

    // Find all visible components by components hierarchy
    val viewport = editor.scrollPane.viewport
    for (cellOutput in cellOutputs) {
      val cellComponent = cellOutput.value.component
      if (cellComponent !is NotebookOutputInlayShowable) continue

      // Converts the output's bounds into editor content coordinates so they can be compared with
      // the visible rectangle.
      val componentRect = SwingUtilities.convertRectangle(cellComponent, Rectangle(cellComponent.size), viewport.view)
      cellComponent.shown = NotebookUiUtils.intersectsEvenIfEmpty(editorViewportRect, componentRect)

      if (cellComponent.shown) {
        visibleComponentIds.add(cellOutput.key)
        // Picks the topmost visible output that already has a viewport. Its raster position
        // anchors the CEF scroll offset.
        if (cellOutput.value.viewport != null && (firstVisibleComponent == null || firstVisibleComponentY > componentRect.y)) {
          firstVisibleComponent = cellOutput.value
          firstVisibleComponentY = componentRect.y
        }
      }
    }

    if (firstVisibleComponent == null) {
      JupyterWebLog.info { "No visible cell outputs. Skip viewport update." }
      return
    }

    // Scrolling is needed only when the raster is taller than the visible area. Offset is the
    // output's top in the raster plus how far the editor has scrolled past the output's top.
    // Example: viewport.y 300, output y 1000, view y 1100 gives 400. With raster height 1200 and
    // view height 900, 800 < 900, so the offset is clamped to 300.
    if (raster.height > editorViewportRect.height) {
      var componentOffset = firstVisibleComponent.viewport!!.y + (if (editorViewportRect.y <= firstVisibleComponentY) 0 else editorViewportRect.y - firstVisibleComponentY)
      if (raster.height - componentOffset < editorViewportRect.height) {
        componentOffset = raster.height - editorViewportRect.height
      }

      // An unchanged offset needs no scroll message, so only the visible outputs are asked to
      // repaint.
      if (raster.cefScrollY == componentOffset) {
        if (visibleComponentIds.isNotEmpty()) {
          launchBackground { BackToFrontRepaintOutputsMessage.sendEvent(cefManager.editor, visibleComponentIds.toTypedArray()) }
        }
      }
      else {
        raster.cefScrollY = componentOffset
        launchBackground { BackToFrontScrollToOffsetMessage.sendEvent(cefManager.editor, componentOffset) }
      }
    }
    else {
      // The whole raster fits on screen, so CEF is kept at the top.
      raster.cefScrollY = 0
      JupyterWebLog.info { "Drop CEF scroll to 0" }
      if (visibleComponentIds.isNotEmpty()) {
        launchBackground { BackToFrontRepaintOutputsMessage.sendEvent(cefManager.editor, visibleComponentIds.toTypedArray()) }
      }
    }
  }

  // Re-keys an output under new info. Bounds move from the old id to info.id using the old
  // viewport, the raster viewport moves to the new id hash, and the output is stored again under
  // cellOutput.id read after info is replaced.
  internal fun updateCellOutput(cellOutput: NotebookOffscreenCellOutput, info: JupyterWebOutputInfo) {
    val removedOutputViewPort = cellOutputs.remove(cellOutput.id)?.viewport
    cellOutputBounds.remove(cellOutput.id)
    removedOutputViewPort?.let { viewport ->
      cellOutputBounds[info.id] = CellOutputBounds(info.id, height = viewport.height, top = viewport.y)
    }
    raster.updateViewportId(cellOutput.info.idHash, info.idHash)
    cellOutput.info = info
    createOrUpdateViewPort(cellOutput)
    cellOutputs[cellOutput.id] = cellOutput
  }

  private fun createOrUpdateViewPort(cellOutput: NotebookOffscreenCellOutput) {
    // Viewports always span the full raster width. Nothing happens until bounds for this id have
    // been reported.
    cellOutputBounds[cellOutput.id]?.let { outputBounds -> cellOutput.createOrUpdateViewPort(Rectangle(0, outputBounds.top, raster.width, outputBounds.height)) }
  }

  // Returns the output's component and the disposable that removes it. Disposing this manager
  // disposes the output as well.
  fun createCellOutput(info: JupyterWebOutputInfo): Pair<JComponent, Disposable> {
    val id = info.id

    val cellOutput = NotebookOffscreenCellOutput(info, cefManager)
    createOrUpdateViewPort(cellOutput)
    cellOutputs[id] = cellOutput

    Disposer.register(this, cellOutput)
    Disposer.register(cellOutput) { cellComponentDeleted(cellOutput) }

    return cellOutput.component to cellOutput
  }

  private fun cellComponentDeleted(cellOutput: NotebookOffscreenCellOutput) {
    // Removes the output only if the map still holds this instance, so a newer output under the
    // same id survives.
    if (cellOutputs[cellOutput.id] == cellOutput) {
      cellOutputs.remove(cellOutput.id)
    }
  }

  internal fun changeCellBounds(bounds: Array<CellOutputBounds>) {
    // invokeAndWait blocks the calling thread until the Swing thread has applied the bounds, and
    // it throws if called from the Swing thread itself.
    SwingUtilities.invokeAndWait {

      // Accepts heights from 0 to 100000 and tops from 0 upward. Anything outside that range is
      // discarded.
      val validBounds = bounds.filter { it.height >= 0 && it.top >= 0 && it.height <= 1000 * 100 }

      // Invalid entries are logged and reported, but the valid ones in the same batch are still
      // applied.
      if (validBounds.size != bounds.size) {
        JupyterWebLog.error("Received web cell output bounds are invalid: ${bounds.joinToString(", ") { "${it.id}: ${it.height}x${it.top}" }}")
        JupyterFeaturesCollector.logWebViewEvent(editor, JupyterFeaturesCollector.WebViewEvent.INVALID_CELL_OUTPUT_BOUNDS)
      }

      cellOutputBounds.putAll(validBounds.map { it.id to it })
      validBounds.forEach { bound ->
        cellOutputs[bound.id]?.let { cellOutput ->
          cellOutput.createOrUpdateViewPort(Rectangle(0, bound.top, raster.width, bound.height))
        }
      }
      // New viewports may change the total raster height and the scroll target, so both are
      // recomputed after all bounds are applied.
      raster.updateTotalHeightIfNeeded()
      requestCEFUpdateVisibleViewport()

    }
  }

  internal fun onSizeChanged(width: Int, height: Int) {

    // Zero or negative widths are ignored; height is passed through unchecked.
    if (width <= 0) return

    // All updates created with identity true are equal, so only the last resize in the 500 ms
    // window runs. The browser gets the size scaled down for HiDPI, while the raster gets the raw
    // width.
    queue.queue(Update.create(true) {
      raster.changeRasterWidth(width)
      browser.cefBrowser.wasResized(graphicsConfigurationManager.scaleDownHiDPIAware(width), graphicsConfigurationManager.scaleDownHiDPIAware(height))
    })
  }

  private fun initHandlers() {
    // Without a project or a notebook file, no CEF handlers are registered.
    val project = editor.project ?: return
    val cefBrowser = browser.cefBrowser
    val cefClient = browser.jbCefClient
    val notebook = editor.notebookFileOrNull?.notebook ?: return

    val cefRequestHandler = JupyterCefRequestHandler(notebook)
    cefClient.addRequestHandler(cefRequestHandler, cefBrowser)

    val cefDisplayHandler = JupyterCefDisplayHandler()
    cefClient.addDisplayHandler(cefDisplayHandler, cefBrowser)

    val cefDownloadHandler = JupyterCefDownloadHandler(project)
    cefClient.addDownloadHandler(cefDownloadHandler, cefBrowser)

    val cefDialogHandler = JupyterCefJSDialogHandler()
    cefClient.addJSDialogHandler(cefDialogHandler, cefBrowser)

    // Unregisters all four handlers from the shared client when this manager is disposed.
    Disposer.register(this) {
      cefClient.removeRequestHandler(cefRequestHandler, cefBrowser)
      cefClient.removeDisplayHandler(cefDisplayHandler, cefBrowser)
      cefClient.removeDownloadHandle(cefDownloadHandler, cefBrowser)
      cefClient.removeJSDialogHandler(cefDialogHandler, cefBrowser)
    }
  }

}
