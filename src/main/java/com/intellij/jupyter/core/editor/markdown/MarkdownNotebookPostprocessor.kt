/*
 * Attaches markdown state and a markdown view to each editor cell, at most once per cell.
 */
package com.intellij.jupyter.core.editor.markdown

import com.intellij.jupyter.core.jupyter.editor.markdown.MarkdownEditorCellViewComponent
import com.intellij.notebooks.visualization.EditorNotebookPostprocessor
import com.intellij.notebooks.visualization.ui.EditorCell

/** Gives each editor cell its [MarkdownEditorCell] state and its markdown view. */
class MarkdownNotebookPostprocessor : EditorNotebookPostprocessor {
  override fun postprocessCells(cells: List<EditorCell>) {
    for (cell in cells) {
      // Cells that already carry the extension are skipped, so running again over the same cells
      // adds no second state or view.
      if (cell.getExtension(MarkdownEditorCell::class) != null) continue
      val markdownCell = MarkdownEditorCell(cell)
      cell.addExtension(MarkdownEditorCell::class, markdownCell)
      // The view's instance is not kept here.
      MarkdownEditorCellViewComponent(cell, markdownCell)
    }
  }
}
