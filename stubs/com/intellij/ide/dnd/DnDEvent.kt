// Stand-in for the host IDE's drag-and-drop event, so that the plug-in runs outside the IDE.
package com.intellij.ide.dnd

import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.Transferable
import java.io.File
import javax.swing.JComponent

/** A drag over a target: what is dragged ([transferable] from outside, or [attachedObject]), and the target's answer. */
open class DnDEvent(val transferable: Transferable?, val attachedObject: Any? = null) {
  enum class DropTargetHighlightingType { RECTANGLE, FILLED_RECTANGLE, TEXT, ERROR_TEXT }

  var dropPossible: Boolean = false
  var highlighted: JComponent? = null
    private set

  /**
   * The type is ignored and nothing is drawn; only the component is kept.
   */
  fun setHighlighting(component: JComponent, type: DropTargetHighlightingType) { highlighted = component }

  fun isDataFlavorSupported(flavor: DataFlavor): Boolean = transferable?.isDataFlavorSupported(flavor) == true

  /** The dragged files, when files are dragged. */
  fun getFiles(): List<File> =
    if (isDataFlavorSupported(DataFlavor.javaFileListFlavor)) (transferable!!.getTransferData(DataFlavor.javaFileListFlavor) as List<*>).filterIsInstance<File>()
    else (attachedObject as? List<*>)?.filterIsInstance<File>().orEmpty()
}
