/*
 * Finds the nearest markdown cell above the caret's cell that has a heading, scanning ordinals
 * downward toward 0.
 */
package com.intellij.jupyter.core.core.impl.actions.markdown

import com.intellij.jupyter.core.editor.markdown.MarkdownEditorCell
import com.intellij.notebooks.jupyter.core.jupyter.CellType
import com.intellij.notebooks.visualization.NotebookCellInlayManager

internal class JupyterNavigateToPreviousMarkdownHeadingAction : JupyterNavigateToMarkdownHeadingAction() {
  override fun findTargetCellIndex(inlayManager: NotebookCellInlayManager, currentIndex: Int): Int? {
    // On the first cell currentIndex - 1 is -1, so the range is empty and null is returned.
    for (i in (currentIndex - 1) downTo 0) {
      val cell = inlayManager.getCellOrNull(i) ?: continue
      if (cell.interval.type != CellType.MARKDOWN) continue
      // A cell with no MarkdownEditorCell extension, or one without a heading, is skipped and the
      // search goes on.
      val markdownCell = cell.getExtension<MarkdownEditorCell>() ?: continue
      if (markdownCell.heading.get() != null) {
        return i
      }
    }
    return null
  }
}
