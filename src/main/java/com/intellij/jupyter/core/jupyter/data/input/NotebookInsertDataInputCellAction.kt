/*
 * Editor action that inserts a code cell marked as a data input cell. It is shown and enabled only
 * in Python notebooks, and only when data input cells are turned on for the editor.
 */
package com.intellij.jupyter.core.jupyter.data.input

import com.intellij.jupyter.core.core.impl.actions.JupyterActonUpdater
import com.intellij.jupyter.core.core.impl.actions.insert.NotebookInsertCellAction
import com.intellij.jupyter.core.jupyter.helper.getEditor
import com.intellij.jupyter.core.jupyter.helper.notebookFileOrNull
import com.intellij.notebooks.jupyter.core.jupyter.CellType
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.openapi.editor.impl.EditorImpl
import kotlinx.coroutines.CoroutineScope

open class NotebookInsertDataInputCellAction : NotebookInsertCellAction(CellType.CODE, "data_input") {
  override fun createActionUpdater(): JupyterActonUpdater {
    // Keeps the base class's availability rules and adds the data input condition to them.
    return super.createActionUpdater().derive {
      addEnabledAndVisibleProvider { _, event ->
        val editor = event.getEditor()
        JupyterDataInputSettings.inputCellsEnabled(editor) && event.isPythonNotebook
      }
    }
  }

  /**
   * Finds the new cell by the inserted interval's ordinal and gives it the default data input
   * metadata; it does nothing if the editor has no notebook.
   */
  override fun onCellInserted(scope: CoroutineScope, editor: EditorImpl, interval: NotebookCellLines.Interval) {
    val cell = editor.notebookFileOrNull?.notebookOrNull?.getCell(interval.ordinal) ?: return
    setDataInputMetadata(cell, JupyterDataInputCellMetadata.getDefault())
  }
}
