/*
 * Keeps a horizontal action toolbar inside the editor's content component and moves it to sit over
 * the top-right corner of the primary selected cell whenever the caret moves. install looks up the
 * action group and builds the toolbar, and the constructor adds it to the editor and places it
 * once. No field keeps a reference to the manager, and the caret listener is removed with the
 * editor's disposable.
 */
package com.intellij.jupyter.core.jupyter.editor.controllers.above

import com.intellij.jupyter.core.jupyter.editor.toolbar.cell.floating.JupyterCellToolbarIds
import com.intellij.notebooks.jupyter.core.jupyter.CellType
import com.intellij.notebooks.visualization.cellSelectionModel
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.editor.event.CaretEvent
import com.intellij.openapi.editor.event.CaretListener
import com.intellij.openapi.editor.impl.EditorImpl

/**
 * Shows the cell toolbar (group [JupyterCellToolbarIds.ADDITIONAL_CODE_ACTION_GROUP_ID]) above the selected code
 * cell, following the cell selection; its actions see the editor's data context.
 */
class JupyterAboveCellToolbarManager private constructor(private val editor: EditorImpl, private val toolbar: ActionToolbar) {
  init {
    toolbar.setTargetComponent(editor.contentComponent)
    // The toolbar is a child of the content component, so the bounds set in update are in that
    // component's coordinates.
    editor.contentComponent.add(toolbar.component)
    editor.caretModel.addCaretListener(object : CaretListener {
      override fun caretPositionChanged(event: CaretEvent) = update()
    }, editor.disposable)
    // Places the toolbar now instead of waiting for the first caret move.
    update()
  }

  private fun update() {
    // A markdown cell, no selection or no selection model all yield null, which hides the toolbar.
    val selected = editor.cellSelectionModel?.primarySelectedCellOrNull?.takeIf { it.type == CellType.CODE }
    val component = toolbar.component
    component.isVisible = selected != null
    if (selected == null) return
    val size = component.preferredSize
    // The toolbar ends just above the cell's first line, clamped at the top edge: with a height of
    // 24 and a first line at y 10, 10 - 24 = -14 becomes 0. With a content width of 800 and a
    // toolbar width of 120, the toolbar sits at x 680.
    val y = maxOf(0, editor.visualLineToY(selected.lines.first) - size.height)
    component.setBounds(maxOf(0, editor.contentComponent.width - size.width), y, size.width, size.height)
  }

  companion object {
    fun install(editor: EditorImpl) {
      // If the id is not registered or is not a group, no toolbar is installed.
      val group = ActionManager.getInstance().getAction(JupyterCellToolbarIds.ADDITIONAL_CODE_ACTION_GROUP_ID) as? ActionGroup ?: return
      val toolbar = ActionManager.getInstance().createActionToolbar(JupyterCellToolbarIds.ADDITIONAL_CODE_ACTION_GROUP_ID, group, true)
      JupyterAboveCellToolbarManager(editor, toolbar)
    }
  }
}
