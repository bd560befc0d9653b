// Stand-in for the notebook platform's clipboard helpers, so that the plug-in runs outside the IDE: the system clipboard, or kept here when there is none.
package com.intellij.notebooks.visualization.r.inlays

import java.awt.GraphicsEnvironment
import java.awt.Image
import java.awt.Toolkit
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.Transferable

object ClipboardUtils {
  /** The last image copied. */
  @Volatile
  var lastCopiedImage: Image? = null
    private set

  @JvmStatic
  fun copyImageToClipboard(image: Image) {
    lastCopiedImage = image
    if (GraphicsEnvironment.isHeadless()) return
    Toolkit.getDefaultToolkit().systemClipboard.setContents(object : Transferable {
      override fun getTransferDataFlavors() = arrayOf(DataFlavor.imageFlavor)
      override fun isDataFlavorSupported(flavor: DataFlavor) = flavor == DataFlavor.imageFlavor
      override fun getTransferData(flavor: DataFlavor): Any = image
    }, null)
  }
}
