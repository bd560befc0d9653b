/*
 * Listens to caret moves in a notebook editor and switches a markdown cell back to rendered when
 * the caret crosses out of it. The listener is removed with the editor's disposable.
 */
package com.intellij.jupyter.core.editor

import com.intellij.jupyter.core.editor.settings.JupyterSettings
import com.intellij.jupyter.core.jupyter.helper.getMarkdownRendered
import com.intellij.jupyter.core.jupyter.helper.setMarkdownRendered
import com.intellij.notebooks.jupyter.core.jupyter.CellType
import com.intellij.notebooks.visualization.NotebookCellInlayManager
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.openapi.editor.event.CaretEvent
import com.intellij.openapi.editor.event.CaretListener
import com.intellij.openapi.editor.impl.EditorImpl

/**
 * Renders a markdown cell again when the caret leaves it after its source was edited, as the
 * "run markdown cell on focus leave" setting asks.
 */
object NotebookMarkdownEditorManager {
  fun install(editor: EditorImpl) {
    editor.caretModel.addCaretListener(object : CaretListener {
      override fun caretPositionChanged(event: CaretEvent) {
        // The setting is read on every caret move, so changing it takes effect without installing
        // the listener again.
        if (!JupyterSettings.getInstance().autoRunMarkdownCellOnFocusLeave) return
        val cellLines = NotebookCellLines.get(editor)
        val left = cellLines.getCellByLineNumber(event.oldPosition.line) ?: return
        // Cells are compared by ordinal, so a move within the same cell does nothing. A move to a
        // line outside any cell gives a null ordinal, which differs, so the cell is still
        // rendered.
        if (left.type != CellType.MARKDOWN || left.ordinal == cellLines.getCellByLineNumber(event.newPosition.line)?.ordinal) return
        val cell = NotebookCellInlayManager.get(editor)?.getCellOrNull(left) ?: return
        // Sets the value only while the cell shows as source, so an already rendered cell is not
        // set again.
        if (!cell.getMarkdownRendered()) cell.setMarkdownRendered(true)
      }
    }, editor.disposable)
  }
}
