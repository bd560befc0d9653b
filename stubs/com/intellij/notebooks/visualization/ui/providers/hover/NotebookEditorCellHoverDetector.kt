// Stand-in for the notebook platform's detector of the cell under the mouse, so that the plug-in runs outside the IDE.
package com.intellij.notebooks.visualization.ui.providers.hover

import com.intellij.notebooks.visualization.NotebookCellInlayManager
import com.intellij.notebooks.visualization.NotebookCellLines
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

/** Marks the editor cell under the mouse as hovered; none once the mouse leaves the editor. */
object NotebookEditorCellHoverDetector {
  fun install(manager: NotebookCellInlayManager) {
    val editor = manager.editor
    val listener = object : MouseAdapter() {
      override fun mouseMoved(e: MouseEvent) = hover(editor.xyToLogicalPosition(e.point).line)
      override fun mouseExited(e: MouseEvent) = hover(-1)

      private fun hover(line: Int) {
        val interval = if (line < 0) null else NotebookCellLines.get(editor).getCellByLineNumber(line)
        manager.cells.forEach { it.isHovered.set(interval != null && it.intervalOrNull?.ordinal == interval.ordinal) }
      }
    }
    editor.contentComponent.addMouseListener(listener)
    editor.contentComponent.addMouseMotionListener(listener)
  }
}
