/*
 * Connects a notebook editor's web-rendered outputs to a browser-based view. Construction creates
 * an outputs buffer bound to the editor's web view client and registers a web socket listener. It
 * then builds a frontend index URL from the socket URL, the appearance and the trust flags, and
 * passes that URL to an offscreen manager. At startup it pushes saved widget state and asks the
 * kernel for its open comms. `createComponent` adds each output to the buffer and returns a Swing
 * component with a disposable whose disposal removes the output again. The companion stores one
 * viewer reference per editor in user data, builds it lazily, can replace it, and disposes it
 * along with the editor.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs

import com.intellij.jupyter.core.fus.JupyterFeaturesCollector
import com.intellij.jupyter.core.jupyter.connections.execution.core.JupyterExecutionCallback
import com.intellij.jupyter.core.jupyter.connections.execution.core.JupyterNotebookSession
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterCommInfoMessageBuilder
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessage
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.JupyterPreviewOutputsBuffer
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.JupyterUntrustedPlaceholder
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.getKernelSession
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.messages.WidgetStateMessage
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.webHandlers.JupyterCefWebSocketHandler
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.client.JupyterWebViewClient
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.offscreen.NotebookOffScreenManager
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.offscreen.NotebookOffscreenCellOutput
import com.intellij.jupyter.core.jupyter.helper.notebookFileOrNull
import com.intellij.jupyter.core.jupyter.helper.notebookOrNull
import com.intellij.jupyter.core.jupyter.trust.JupyterNotebookTrustManager
import com.intellij.notebooks.jupyter.core.jupyter.preview.JupyterCefHttpHandlerBase
import com.intellij.notebooks.jupyter.core.jupyter.preview.addParameter
import com.intellij.notebooks.ui.visualization.NotebookUtil
import com.intellij.notebooks.visualization.NotebookIntervalPointerFactory
import com.intellij.notebooks.visualization.ui.NotebookViewUpdater
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.util.EditorUtil
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.Ref
import com.intellij.platform.ide.productMode.IdeProductMode
import com.intellij.ui.ColorUtil
import com.intellij.ui.JBColor
import com.intellij.ui.NewUiValue
import com.intellij.ui.jcef.JBCefApp
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread

import java.awt.BorderLayout

import javax.swing.JComponent
import javax.swing.JPanel

// Web Viewer is responsible for all web-related output logic
class JupyterWebViewer(val editor: Editor) : Disposable.Default {
  /**
   * Holds scripts and outputs for the web view; it also listens for notebook view changes.
   */
  internal val outputsBuffer: JupyterPreviewOutputsBuffer
  private val webSocketUrl: String
  private val httpUrl: String
  private val offScreenManager: NotebookOffScreenManager

  /**
   * Order matters: `httpUrl` needs the socket URL, and the offscreen manager needs `httpUrl`.
   */
  init {
    outputsBuffer = JupyterPreviewOutputsBuffer(webSocket)
    NotebookViewUpdater.getOrNull(editor)?.setChangedListener(outputsBuffer)
    webSocketUrl = JupyterCefWebSocketHandler.registerListener(webSocket).toString()
    httpUrl = createFrontendIndexRequest(webSocketUrl)

    // Precondition: the editor must be an `EditorImpl`, or this cast throws; `create` only
    // receives `EditorImpl`.
    offScreenManager = NotebookOffScreenManager(editor as EditorImpl, httpUrl)

    // Saved widget state is read from the notebook metadata; if any step of the lookup is null,
    // nothing is sent.
    editor.notebookOrNull?.metadata?.getObject("widgets")?.getJsonNode("application/vnd.jupyter.widget-state+json")?.let {
      webSocket.sendMessageToWebView(WidgetStateMessage(it))
    }
    // Lets the web frontend learn about comms that were already open before this viewer existed.
    requestCurrentComms()
  }

  /**
   * Looked up from the editor on each access rather than stored.
   */
  val webSocket: JupyterWebViewClient
    get() = JupyterWebViewClient[editor]

  /**
   * Only the offscreen manager is released here; `create` ties this viewer to the editor's
   * lifetime.
   */
  override fun dispose() {
    Disposer.dispose(offScreenManager)
    thisLogger().debug("Offscreen manager disposed")
  }

  internal fun getCellOffset(cellIndex: Int): Int = offScreenManager.getCellOffset(cellIndex)

  internal fun changeCellBounds(bounds: Array<CellOutputBounds>) {
    offScreenManager.changeCellBounds(bounds)
  }

  internal fun updateCellOutput(cellOutput: NotebookOffscreenCellOutput, info: JupyterWebOutputInfo) {
    offScreenManager.updateCellOutput(cellOutput, info)
  }

  internal fun createComponent(output: JupyterWebOutputInfo): Pair<JComponent, Disposable> {
    // Precondition: a pointer must exist for `output.cellIndex`, otherwise `!!` throws.
    val pointer = NotebookIntervalPointerFactory.get(editor).getForOrdinalIfExists(output.cellIndex)!!
    // Without a trust manager, the output is treated as untrusted.
    val isTrusted = JupyterNotebookTrustManager.get(editor)?.isOutputTrusted(pointer) ?: false
    return when (output) {
      is JupyterWebOutputInfo.JavaScript -> {
        // The script goes to the web view buffer; the editor only gets a plain or untrusted placeholder component
        val disposable = Disposer.newDisposable()

        outputsBuffer.addJs(output.id, output.output)
        val component = if (!isTrusted) {
          createUntrustedPlaceholder(jsOnly = true)
        } else JPanel()
        val result = component to disposable
        // Registered as a child of the output disposable, so disposing the output also drops the
        // script from the buffer; it is also stored on the component for direct access.
        val removeFromRemoteBuffer = Disposable {
          outputsBuffer.removeJs(output.id)
        }
        component.putClientProperty(OUTPUT_DISPOSABLE_KEY, disposable)
        component.putClientProperty(OUTPUT_REMOVAL_DISPOSABLE_KEY, removeFromRemoteBuffer)

        Disposer.register(disposable, removeFromRemoteBuffer)
        result
      }
      is JupyterWebOutputInfo.Output -> {
        // Index of this output among all outputs of the notebook
        val cellOffset = offScreenManager.cellOutputs.values.count { it.info.cellIndex < output.cellIndex }
        val curIndex = cellOffset + output.outputIndex
        outputsBuffer.addOutput(output.id, output.output, curIndex, isTrusted)
        val component = offScreenManager.createCellOutput(output)
        val result: Pair<JComponent, Disposable>
        // The placeholder goes above the real output; the wrapper keeps the original component's
        // disposable.
        if (output.unsafeContentMarker && !isTrusted) {
          result = JPanel(BorderLayout()).let {
            it.add(createUntrustedPlaceholder(jsOnly = false), BorderLayout.NORTH)
            it.add(component.first, BorderLayout.SOUTH)

            it to component.second
          }
        } else result = component
        val outputDisposable = result.second
        val removeFromRemoteBuffer = Disposable {
          outputsBuffer.removeOutput(output.id)
        }
        result.first.putClientProperty(OUTPUT_DISPOSABLE_KEY, outputDisposable)
        result.first.putClientProperty(OUTPUT_REMOVAL_DISPOSABLE_KEY, removeFromRemoteBuffer)

        // Disposing the output therefore also removes it from the buffer.
        Disposer.register(outputDisposable, removeFromRemoteBuffer)
        return result
      }
    }
  }

  private fun createFrontendIndexRequest(webSocketUrl: String): String {

    // With no trust manager, the notebook counts as untrusted.
    val notebookTrusted = JupyterNotebookTrustManager.get(editor)?.isNotebookTrusted == true
    val backgroundColor = ColorUtil.toHtmlColor(NotebookUtil.getNotebookAppearance(editor).editorBackgroundColor.get())

    // The frontend gets the socket URL, the background colour, the theme and UI flags, and the
    // notebook trust state as query parameters.
    return JupyterCefHttpHandlerBase.indexUrl
      .addParameter("url", webSocketUrl)
      .addParameter("background", backgroundColor)
      .addParameter("dark", !JBColor.isBright())
      .addParameter("newUI", NewUiValue.isEnabled())
      .addParameter("trusted", notebookTrusted)
      .toString()
  }

  private fun createUntrustedPlaceholder(jsOnly: Boolean): JComponent = JupyterUntrustedPlaceholder(jsOnly).component

  /**
   * Without a kernel session, no request is sent.
   */
  private fun requestCurrentComms() {
    val session = editor.getKernelSession() ?: return
    session.sendMessageOnSessionScope(
      JupyterCommInfoMessageBuilder(session.sessionId).build(),
      object : JupyterExecutionCallback {
        override fun onCommInfoReply(message: JupyterMessage) {
          session.internalClient.webFrontEndGateway.sendJupyterMessage(message)
          // The callback disposes itself after the first reply, so it forwards only one comm info
          // reply.
          Disposer.dispose(this)
        }
      }
    )
  }

  companion object {
    /**
     * Client properties set on each output component by `createComponent`.
     */
    internal val OUTPUT_DISPOSABLE_KEY = Key.create<Disposable>("outputDisposable")
    internal val OUTPUT_REMOVAL_DISPOSABLE_KEY = Key.create<Disposable>("outputRemovalDisposable")

    /**
     * A `Ref` is stored so that a failed creation, kept as `Ref(null)`, is cached too; later `get`
     * calls return null without retrying until `reinstall`.
     */
    private val JUPYTER_WEB_OUTPUT_API_KEY = Key.create<Ref<JupyterWebViewer?>>("JupyterWebOutputApi")

    fun get(editor: Editor): JupyterWebViewer? {
      if (editor !is EditorImpl) return null
      if (IdeProductMode.isBackend()) {
        thisLogger().warn("JupyterWebViewer is not supported in backend mode")
        return null
      }
      // `putUserDataIfAbsent` returns the reference already stored if another caller set one
      // first.
      val viewerRef = editor.getUserData(JUPYTER_WEB_OUTPUT_API_KEY)
                                   ?: editor.putUserDataIfAbsent(JUPYTER_WEB_OUTPUT_API_KEY, Ref(create(editor)))
      return viewerRef.get()
    }

    @RequiresBackgroundThread
    fun reinstall(editor: EditorImpl) {
      // Does nothing when no viewer was ever created or the cached value is null.
      val oldViewer = editor.getUserData(JUPYTER_WEB_OUTPUT_API_KEY)?.get() ?: return
      Disposer.dispose(oldViewer)
      editor.putUserData(JUPYTER_WEB_OUTPUT_API_KEY, Ref(create(editor)))
    }

    /**
     * Synchronizing on the editor serializes viewer creation for that editor.
     */
    private fun create(editor: EditorImpl): JupyterWebViewer? = synchronized(editor) {
      if (!JBCefApp.isSupported()) {
        JupyterFeaturesCollector.logWebViewEvent(editor, JupyterFeaturesCollector.WebViewEvent.WEB_VIEWER_ERROR_CEF_IS_NOT_SUPPORTED)
        val message =
          "Cannot create WebViewer. CEF is not supported. Please check that you start IDE with correct JDK"
        // In unit tests this only warns, so tests without CEF don't fail on a logged error.
        if (ApplicationManager.getApplication().isUnitTestMode) {
          thisLogger().warn(message)
        }
        else {
          thisLogger().error(message)
        }
        return null
      }
      // An editor that is already disposed gets no viewer.
      if (editor.isDisposed) return null
      // Any failure in the constructor is logged and reported, and yields null instead of
      // propagating.
      val viewer = try {
        JupyterWebViewer(editor)
      }
      catch (e: Throwable) {
        JupyterFeaturesCollector.logWebViewEvent(editor, JupyterFeaturesCollector.WebViewEvent.WEB_VIEWER_INIT_ERROR)
        thisLogger().error("Cannot create WebViewer", e)
        return null
      }
      JupyterFeaturesCollector.logWebViewEvent(editor, JupyterFeaturesCollector.WebViewEvent.WEB_VIEWER_CREATED)
      JupyterWebLog.info { "WebViewer created for ${editor.notebookFileOrNull?.file?.path}" }
      // The viewer is disposed when the editor is, which in turn disposes the offscreen manager.
      EditorUtil.disposeWithEditor(editor, viewer)
      return viewer
    }
  }
}
