/*
 * Builds the strip drawn under a notebook cell: a tags panel on the right, an execution-status
 * panel on the left, and a bottom border line. Both child controllers are registered with the
 * Disposer under this controller, so disposing it disposes them too. Changes to the notebook
 * appearance colour and to the cell frame state all lead to updateBackgroundAndBorderColor. That
 * method reads the current cell type and frame again on every call rather than caching them.
 */
package com.intellij.jupyter.core.jupyter.editor.controllers.below

import com.intellij.jupyter.core.editor.settings.JupyterSettings
import com.intellij.jupyter.core.editor.settings.JupyterShowExecutionTimeMode
import com.intellij.jupyter.core.jupyter.editor.controllers.below.execution.NotebookCellExecutionPanelController
import com.intellij.jupyter.core.jupyter.editor.controllers.below.tags.NotebookCellTagsPanelController
import com.intellij.notebooks.jupyter.core.jupyter.CellType
import com.intellij.notebooks.ui.afterDistinctChange
import com.intellij.notebooks.ui.bind
import com.intellij.notebooks.ui.visualization.NotebookUtil
import com.intellij.notebooks.visualization.ui.EditorCell
import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.util.Disposer
import java.awt.BorderLayout
import java.awt.Cursor
import javax.swing.BorderFactory
import javax.swing.JPanel

class NotebookBelowCellPanelController(val editorCell: EditorCell) : Disposable.Default {

  val component = JPanel(BorderLayout())

  private val tagPanel: NotebookCellTagsPanelController = NotebookCellTagsPanelController(editorCell).also {
    Disposer.register(this, it)
  }

  private val executionPanel: NotebookCellExecutionPanelController = NotebookCellExecutionPanelController(editorCell).also {
    Disposer.register(this, it)
  }

  private val editor: EditorImpl = editorCell.editor
  /**
   * Vertical padding above and below the strip is a quarter of the cell border height, using
   * integer division, so a border height of 10 gives 2 pixels on each side.
   */
  private val delimiterHeight = NotebookUtil.getNotebookAppearance(editor).cellBorderHeight / 4

  init {
    val interval = editorCell.intervalOrNull

    // Only one appearance colour is watched, and it is chosen by the cell type at construction;
    // the update picks its colour again from the current type on every call.
    if (interval?.type == CellType.CODE) {
      bind(NotebookUtil.getNotebookAppearance(editor).codeCellBackgroundColor, this) {
        updateBackgroundAndBorderColor()
      }
    } else {
      bind(NotebookUtil.getNotebookAppearance(editor).editorBackgroundColor, this) {
        updateBackgroundAndBorderColor()
      }
    }

    // Without a frame manager no frame listener is installed, and every update returns early.
    getFrameManager()?.state?.afterDistinctChange(this) {
      updateBackgroundAndBorderColor()
    }

    component.add(tagPanel.component, BorderLayout.EAST)
    // The execution panel is added only if the setting is not HIDDEN at construction time;
    // changing the setting later does not add or remove it here.
    if (JupyterSettings.getInstance().executionTimeShowMode != JupyterShowExecutionTimeMode.HIDDEN)
      component.add(executionPanel.getComponent(), BorderLayout.WEST)
    component.cursor = Cursor.getDefaultCursor()

    // This is the initial paint; without it the strip would keep default colours until the first
    // appearance or frame change.
    updateBackgroundAndBorderColor()
  }

  private fun getFrameManager() = editorCell.cellFrameManager

  private fun updateBackgroundAndBorderColor() {
    // With no frame manager nothing is recoloured, not even the background.
    val frameManager = getFrameManager() ?: return

    val frame = frameManager.state.get()
    val interval = editorCell.intervalOrNull

    val color =
      if (interval?.type == CellType.MARKDOWN) {
        NotebookUtil.getNotebookAppearance(editor).editorBackgroundColor.get()
      } else {
        NotebookUtil.getNotebookAppearance(editor).codeCellBackgroundColor.get()
      }

    if (component.background != color) {
      component.background = color
    }

    // When the cell frame is visible, the bottom line takes the frame colour; otherwise it matches
    // the background, so the line is invisible but still takes 1 pixel of height.
    val borderColor =
      if (frame.isVisible) {
        frame.color
      } else {
        color
      }

    // The border is rebuilt on every call: an outer 1-pixel bottom line, and inside it an empty
    // border adding delimiterHeight above and below.
    component.border = BorderFactory.createCompoundBorder(
      BorderFactory.createMatteBorder(0, 0, 1, 0, borderColor),
      BorderFactory.createEmptyBorder(delimiterHeight, 0, delimiterHeight, 0)
    )

    component.repaint()
  }
}
