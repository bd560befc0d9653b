/*
 * Shows a Jupyter image output as a lazily decoded Swing panel. Setting shown to true calls
 * initImage, which puts up a loading spinner and decodes the base64 payload on an IO coroutine.
 * Back on the EDT, it swaps in either an ImagePanel or an error panel. Once an image exists, it
 * drives preferred size, collapsed text, copying and the data keys published by uiDataSnapshot.
 * Double-click toggles maximized, which changes the size rules. Decode failures are logged at most
 * once per payload hash bucket, with the payload attached.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.image

import com.intellij.ide.CopyProvider
import com.intellij.jupyter.core.jupyter.JupyterBundle
import com.intellij.jupyter.core.jupyter.editor.outputs.JupyterImageOutputComponentFactory
import com.intellij.jupyter.core.jupyter.editor.outputs.JupyterImageOutputDataKey
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.utils.launchIO
import com.intellij.notebooks.visualization.outputs.NotebookLazyOutputComponent
import com.intellij.notebooks.visualization.outputs.NotebookOutputInlayShowable
import com.intellij.notebooks.visualization.r.inlays.ClipboardUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.actionSystem.UiDataProvider
import com.intellij.openapi.application.EDT
import com.intellij.openapi.diagnostic.Attachment
import com.intellij.openapi.diagnostic.RuntimeExceptionWithAttachments
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.ui.DoubleClickListener
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.AsyncProcessIcon

import java.awt.BorderLayout
import java.awt.Cursor
import java.awt.Dimension
import java.awt.event.MouseEvent
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.util.Base64
import java.util.BitSet
import java.util.Locale

import javax.imageio.ImageIO
import javax.swing.JPanel

import kotlin.math.abs

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls

internal class ImageComponentWrapper(
  val output: JupyterImageOutputDataKey,
  private val editorWidthProvider: () -> Int,
) : JPanel(BorderLayout()), UiDataProvider, CopyProvider, NotebookOutputInlayShowable, NotebookLazyOutputComponent {
  /**
   * Any change, to true or false, reaches initImage, but decoding starts only while imageComponent
   * is still null.
   */
  override var shown: Boolean = false
    set(value) {
      if (field == value) return
      field = value
      initImage()
    }

  /**
   * Becomes true only after a successful decode; it stays false after a failure, because the error
   * path resets imageComponent to null.
   */
  override val ready: Boolean
    get() = imageComponent != null

  var maximized: Boolean = false
    set(value) {
      if (field == value) return
      val oldValue = field
      field = value
      // Listeners hear of the toggle, and revalidate reruns layout because getPreferredSize reads
      // this flag.
      firePropertyChange("maximized", oldValue, value)
      revalidate()
    }

  private var imageComponent: ImagePanel? = null

  val image: BufferedImage? get() = imageComponent?.image

  init {
    isOpaque = false
  }

  private fun initImage() {
    if (imageComponent != null) return

    // This spinner is only a placeholder; both the success and the failure paths call removeAll
    // before adding their own content.
    add(panel { row { cell(AsyncProcessIcon("Loading")) } }, BorderLayout.CENTER)

    launchIO {
      try {
        val resultImage = readImageFromBase64(output.data)
        // Swing components may only be changed on the EDT, so the result is handed back there.
        withContext(Dispatchers.EDT) {
          initImage(resultImage)
        }
      }
      catch (t: Throwable) {
        withContext(Dispatchers.EDT) {
          logError(t, "Failed to render an image of the ${output.imageFormat} format.", output.data)
          imageComponent = null
          removeAll()
          add(ImageErrorPanel(), BorderLayout.CENTER)
        }
      }
    }
  }

  /**
   * Runs on the EDT; the listener is installed on the wrapper itself, so a double-click anywhere
   * on it toggles maximized.
   */
  private fun initImage(resultImage: BufferedImage) {
    val imageComponent = ImagePanel().apply {
      isOpaque = false
      this.image = resultImage
      cursor = Cursor.getDefaultCursor()
    }
    this.imageComponent = imageComponent

    removeAll()
    add(imageComponent, BorderLayout.CENTER)
    object : DoubleClickListener() {
      override fun onDoubleClick(e: MouseEvent): Boolean {
        maximized = !maximized
        return true
      }
    }.installOn(this)
  }

  override fun uiDataSnapshot(sink: DataSink) {
    imageComponent?.let {
      // Published only after decoding succeeds, as the lowercased format name paired with the raw
      // base64 payload.
      sink[ORIGINAL_IMAGE] = output.imageFormat.name.lowercase(Locale.ROOT) to output.data
    }
    sink[PlatformDataKeys.COPY_PROVIDER] = this
    sink[IMAGE_COMPONENT] = this
  }

  override fun getPreferredSize(): Dimension {
    // A declared output size wins unless the panel is maximized.
    if (!maximized && output.size != null) {
      return Dimension(output.size.width, output.size.height)
    }

    val image = imageComponent?.image

    if (image == null) {
      val size = super.getPreferredSize()
      // While the spinner or error panel is showing, the size is clamped to at least 1x1.
      return Dimension(size.width.coerceAtLeast(1), size.height.coerceAtLeast(1))
    }

    val width = image.width
    val height = image.height

    val editorWidth = editorWidthProvider()
    // With an editor width of 800, a 600x300 image stays at 600x300, and maximizing it gives
    // 800x400. A 2000x1000 image gives 800x400 either way. A width of 0 means the image keeps its
    // natural size.
    if (editorWidth == 0 || !maximized && width < editorWidth) {
      return Dimension(width, height)
    }
    else {
      // Fit to the editor width, keeping the aspect ratio
      return Dimension(editorWidth, height * editorWidth / width)
    }
  }

  fun collapsedText(): @Nls String {
    val image = imageComponent?.image

    if (image == null) {
      return JupyterBundle.message("notebook.collapsed.image.output.not.loaded.text")
    }
    else {
      return JupyterBundle.message("notebook.collapsed.image.output.text", image.width, image.height)
    }
  }

  override fun performCopy(dataContext: DataContext) {
    imageComponent?.image?.let { image ->
      ClipboardUtils.copyImageToClipboard(image)
    }
  }

  /**
   * Copy is always offered; performCopy does nothing until an image is loaded.
   */
  override fun isCopyEnabled(dataContext: DataContext): Boolean = true

  override fun isCopyVisible(dataContext: DataContext): Boolean = true

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.EDT
  }

  companion object {
    /**
     * Key names are prefixed with the factory's simple class name.
     */
    val ORIGINAL_IMAGE: @NonNls DataKey<Pair<String, String>> =
      DataKey.create(JupyterImageOutputComponentFactory::class.java.simpleName + ".ORIGINAL_IMAGE")

    val IMAGE_COMPONENT: @NonNls DataKey<ImageComponentWrapper> =
      DataKey.create(JupyterImageOutputComponentFactory::class.java.simpleName + ".IMAGE_COMPONENT")

    /**
     * 65536 bits, one per hash bucket, shared by every wrapper.
     */
    private val reportedErrorImageHashes: BitSet by lazy { BitSet(1 shl 16) }
    private val LOG = thisLogger()

    fun readImageFromBase64(data: String): BufferedImage {
      // The MIME decoder skips line breaks and other characters outside the base64 alphabet in the
      // payload.
      val bytes = Base64.getMimeDecoder().decode(data)
      return ImageIO.read(ByteArrayInputStream(bytes))
    }

    internal fun logError(e: Throwable, message: String, image: String) {
      // For example, a hash of -70000 gives bucket 70000 % 65536 = 4464. Two different payloads in
      // the same bucket are logged only once.
      val imageHash = abs(image.hashCode()) % reportedErrorImageHashes.size()
      if (!reportedErrorImageHashes[imageHash]) {
        reportedErrorImageHashes.set(imageHash)
        @NonNls val errorMessage = "\n If you're asked to send a bug report, " +
                                   "please attach the 'image-${imageHash}.txt' file. " +
                                   "The file is the image that caused the failure, so it might contain personal data."
        // The payload travels as a suppressed exception's attachment and is left out of reports by
        // default, since it may hold personal data.
        e.addSuppressed(RuntimeExceptionWithAttachments(
          "",
          Attachment("image-${imageHash}.txt", image).apply { isIncluded = false }
        ))
        LOG.error(message + errorMessage, e)
      }
    }
  }
}
