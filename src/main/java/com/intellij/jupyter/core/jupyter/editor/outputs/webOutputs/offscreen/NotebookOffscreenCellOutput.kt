/*
 * Holds one web cell output shown through an off-screen browser. The first createOrUpdateViewPort
 * call builds a view component showing this output's slice of the rendered page; later calls only
 * move that view's viewport bounds. The view is disposed with this output, tied to its notebook
 * cell through an interval pointer, and given the code or markdown popup menu. getViewportInEditor
 * maps the panel's bounds into the editor's scroll-pane view coordinates.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.offscreen

import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.JupyterWebOutputInfo
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.offscreen.raster.JcefOffScreenViewComponent
import com.intellij.jupyter.core.jupyter.helper.notebookOrNull
import com.intellij.notebooks.jupyter.core.jupyter.CellType
import com.intellij.notebooks.visualization.NotebookIntervalPointerFactory
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.invokeAndWaitIfNeeded
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.util.Disposer
import com.intellij.ui.PopupHandler
import java.awt.BorderLayout
import java.awt.Rectangle
import javax.swing.SwingUtilities

class NotebookOffscreenCellOutput(var info: JupyterWebOutputInfo, private val cefManager: NotebookCefManager) : Disposable.Default {
  val component = JupyterWebOutputPanel(this)
  internal val id: String
    get() = info.id

  /**
   * Stays null until the first viewport is created.
   */
  val viewport: Rectangle?
    get() = component.viewComponent?.viewPort?.bounds

  fun createOrUpdateViewPort(bounds: Rectangle) {
    val viewComponent = component.viewComponent
    if (viewComponent == null) {
      // On creation, only the top and height are used; x and width are ignored.
      createPort(bounds.y, bounds.height)
    }
    else {
      viewComponent.viewPort.bounds = bounds
    }
  }

  fun getViewportInEditor(editor: Editor): Rectangle {
    return SwingUtilities.convertRectangle(component,
                                           Rectangle(component.size),
                                           (editor as EditorImpl).scrollPane.viewport.view)
  }

  private fun initViewComponent(viewComponent: JcefOffScreenViewComponent) {
    // Runs on the EDT and blocks the caller until it finishes.
    invokeAndWaitIfNeeded {
      val cellId = info.cellId
      val index = if (cellId != null) {
        // If the notebook or the cell is not found, setup stops, leaving the view without a
        // pointer, popup menu or focus settings.
        cefManager.editor.notebookOrNull?.getCellById(cellId)?.index ?: return@invokeAndWaitIfNeeded
      }
      else {
        info.cellIndex
      }
      // Setup also stops if no interval pointer exists for that ordinal.
      val pointer = NotebookIntervalPointerFactory.get(cefManager.editor).getForOrdinalIfExists(index)
                    ?: return@invokeAndWaitIfNeeded

      // A pointer that resolves to null counts as non-code: markdown actions, and not focusable.
      val isCodeOutput = pointer.get()?.type == CellType.CODE
      val popupGroupId = if (isCodeOutput) "JupyterWebOutputPopupActions" else "JupyterMarkdownOutputPopupActions"
      viewComponent.setIntervalPointer(pointer)

      PopupHandler.installPopupMenu(viewComponent, popupGroupId, "JcefOffScreenViewComponent")
      if (isCodeOutput) {
        viewComponent.isRequestFocusEnabled = true
      }
      else {
        viewComponent.isFocusable = false
      }
    }
  }

  private fun createPort(top: Int, height: Int) {
    val viewComponent = JcefOffScreenViewComponent(id.hashCode(), cefManager, top, height)
    // Registered before setup, so the view is disposed with this output even when setup returns
    // early.
    Disposer.register(this, viewComponent)
    initViewComponent(viewComponent)
    // The field is set before the component is added; createOrUpdateViewPort checks this field to
    // avoid building a second port.
    component.viewComponent = viewComponent
    component.add(viewComponent, BorderLayout.CENTER)
    component.revalidate()
  }

  override fun toString(): String {
    return "NotebookOffscreenCellOutput(id='$id', index=${info.cellIndex}, cellId=${info.cellId}, cellIndex=${info.cellIndex})"
  }
}
