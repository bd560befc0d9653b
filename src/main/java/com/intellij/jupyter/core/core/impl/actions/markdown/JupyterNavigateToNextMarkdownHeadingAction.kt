/*
 * Finds the nearest markdown cell below the caret's cell that has a heading, scanning ordinals
 * upward.
 */
package com.intellij.jupyter.core.core.impl.actions.markdown

import com.intellij.jupyter.core.editor.markdown.MarkdownEditorCell
import com.intellij.notebooks.jupyter.core.jupyter.CellType
import com.intellij.notebooks.visualization.NotebookCellInlayManager

internal class JupyterNavigateToNextMarkdownHeadingAction : JupyterNavigateToMarkdownHeadingAction() {
  override fun findTargetCellIndex(inlayManager: NotebookCellInlayManager, currentIndex: Int): Int? {
    val cellCount = inlayManager.cells.size
    // The range is half-open: with 5 cells and currentIndex 3 only ordinal 4 is checked, and on
    // the last cell the loop is empty, so null is returned.
    for (i in (currentIndex + 1)..<cellCount) {
      val cell = inlayManager.getCellOrNull(i) ?: continue
      if (cell.interval.type != CellType.MARKDOWN) continue
      val markdownCell = cell.getExtension<MarkdownEditorCell>() ?: continue
      if (markdownCell.heading.get() != null) {
        return i
      }
    }
    return null
  }
}
