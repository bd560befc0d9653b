/*
 * Renumbers the gutter so that each cell's source lines count from 1 and cell marker lines show no
 * number. One converter object serves every editor, because each call reads the cell lines of the
 * editor it is given.
 */
package com.intellij.jupyter.core.editor

import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.LineNumberConverter
import com.intellij.openapi.editor.impl.EditorImpl

/** Numbers the lines of each cell's source from 1; marker lines get no number. */
object JupyterLineNumberConverterSetter {
  private object CellLineNumberConverter : LineNumberConverter {
    override fun convert(editor: Editor, lineNumber: Int): Int? {
      val line = lineNumber - 1
      val cell = NotebookCellLines.get(editor).getCellByLineNumber(line) ?: return null
      return if (line < cell.firstContentLine) null else line - cell.firstContentLine + 1
    }

    /**
     * Sizes the gutter by the longest cell source rather than the document's line count, and gives
     * 0 when there are no cells.
     */
    override fun getMaxLineNumber(editor: Editor): Int =
      NotebookCellLines.get(editor).intervals.maxOfOrNull { it.lastContentLine - it.firstContentLine + 1 } ?: 0
  }

  fun setConverterToEditor(editor: EditorImpl) {
    editor.gutterComponentEx.setLineNumberConverter(CellLineNumberConverter)
  }
}
