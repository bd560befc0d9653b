// Stand-in for the notebook platform's data-context look-ups (notebook editor, selected and hovered cell), so that the plug-in runs outside the IDE.
package com.intellij.notebooks.visualization.context

import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.notebooks.visualization.cellSelectionModel
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.editor.impl.EditorImpl

object NotebookDataContext {
  /** The cell an action is about (e.g. the hovered one); else the editor's selected cell counts. */
  @JvmField val NOTEBOOK_CELL_LINES_INTERVAL: DataKey<NotebookCellLines.Interval> = DataKey.create("NOTEBOOK_CELL_LINES_INTERVAL")
  @JvmField val NOTEBOOK_EDITOR: DataKey<EditorImpl> = DataKey.create("NOTEBOOK_EDITOR")
  @JvmField val SHOW_TEXT: DataKey<Boolean> = DataKey.create("NOTEBOOK_SHOW_TEXT")
  @JvmField val NOTEBOOK_CELL_INSERT_ABOVE: DataKey<Boolean> = DataKey.create("NOTEBOOK_CELL_INSERT_ABOVE")

  /** The context's notebook editor, else its editor when that one shows a notebook. */
  fun getNotebookEditor(dataContext: DataContext): EditorImpl? =
    dataContext.getData(NOTEBOOK_EDITOR) ?: (dataContext.getData(CommonDataKeys.EDITOR) as? EditorImpl)?.takeIf { NotebookCellLines.hasSupport(it) }

  val DataContext.notebookEditor: EditorImpl?
    @JvmName("notebookEditorOf") get() = getNotebookEditor(this)

  fun getSelectedCellInterval(dataContext: DataContext): NotebookCellLines.Interval? =
    dataContext.getData(NOTEBOOK_CELL_LINES_INTERVAL)
    ?: getNotebookEditor(dataContext)?.let { editor -> editor.cellSelectionModel?.takeIf { NotebookCellLines.get(editor).intervals.isNotEmpty() }?.primarySelectedCell }

  @JvmName("selectedCellIntervalOf")
  fun DataContext.getSelectedCellInterval(): NotebookCellLines.Interval? = getSelectedCellInterval(this)

  fun getHoveredInterval(dataContext: DataContext): NotebookCellLines.Interval? = dataContext.getData(NOTEBOOK_CELL_LINES_INTERVAL)
}
