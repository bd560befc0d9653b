/*
 * Toolbar strip for a notebook data input cell that also acts as a native drop target for data
 * files. The constructor resolves the matching notebook cell and builds a mini toolbar of two
 * popup actions that share one variable name object. While a drag is in progress, update
 * highlights the panel only if some dragged file passes getDndFilePathOrNull. On drop, the first
 * file that passes is written into the cell through an undoable metadata change.
 */
package com.intellij.jupyter.core.jupyter.data.input

import com.intellij.ide.dnd.DnDEvent
import com.intellij.ide.dnd.DnDNativeTarget
import com.intellij.jupyter.core.editor.handlers.TableDataFileDropHandler
import com.intellij.jupyter.core.jupyter.helper.notebookFileOrNull
import com.intellij.jupyter.core.jupyter.helper.notebookOrNull
import com.intellij.jupyter.core.jupyter.nbformat.JupyterCell
import com.intellij.notebooks.ui.SteadyUIPanel
import com.intellij.notebooks.visualization.ui.EditorCell
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.FileDocumentManager
import java.awt.Cursor
import java.awt.FlowLayout
import java.io.File
import java.nio.file.Path
import javax.swing.BorderFactory

internal class JupyterDnDToolbarPanel(
  private val editor: EditorImpl,
  cell: EditorCell,
) : SteadyUIPanel(DndToolBarPanelUI(editor)), DnDNativeTarget {
  private val notebookCell: JupyterCell
  private val variableName: JupyterDataInputVariableName

  init {
    // Requires an editor backed by a notebook file; the non-null assertion throws for any other
    // editor.
    val notebook = editor.notebookFileOrNull!!.notebook
    // The editor cell's interval ordinal is used as the cell's index in the notebook model.
    notebookCell = notebook.getCell(cell.interval.ordinal)
    // The same variable name object is passed to the variable popup below, so both work on one
    // value.
    variableName = JupyterDataInputVariableName(notebookCell, notebook.language)

    val group = DefaultActionGroup(
      JupyterDataInputSelectPopupAction(editor, notebookCell),
      JupyterDataInputVariablePopup(editor, variableName, JupyterDataInputVariableName.nameGenerator)
    )
    val toolbar = ActionManager.getInstance().createActionToolbar(ActionPlaces.EDITOR_TAB, group, true)
    toolbar.miniMode = true


    isOpaque = false
    layout = FlowLayout(FlowLayout.LEFT, 0, 0)

    toolbar.component.isOpaque = false
    toolbar.component.cursor = Cursor.getDefaultCursor()
    toolbar.component.border = BorderFactory.createEmptyBorder()
    // Points the toolbar at the editor content, so its actions take their data context from the
    // editor.
    toolbar.targetComponent = editor.contentComponent
    add(toolbar.component)
  }

  /**
   * Only the first usable file is taken; if none passes, or the editor has no project or no
   * backing file, the drop is ignored.
   */
  override fun drop(event: DnDEvent) {
    val file = extractFilesFromDnDEvent(event)
                 .firstNotNullOfOrNull { getDndFilePathOrNull(it) }
               ?: return

    val project = editor.project ?: return
    val notebookPath = FileDocumentManager.getInstance().getFile(editor.document)?.toNioPath() ?: return

    // Records the file choice for this cell as an undoable change tied to the editor document.
    setFileInfoUndoable(notebookCell, file, project, notebookPath, editor.document)
    // Lays the panel out again, since the toolbar may now display different content.
    revalidate()
  }

  /**
   * Accepts only regular files whose extension has an applicable table data drop handler in this
   * notebook, so directories and unsupported files give null.
   */
  private fun getDndFilePathOrNull(file: File): Path? {
    if (!file.isFile) return null

    editor.notebookOrNull
      ?.let { TableDataFileDropHandler.findApplicable(it, file.extension) }
      ?: return null

    return file.toPath()
  }

  /**
   * When no usable file is dragged, it returns true without marking the drop possible; otherwise
   * it highlights a rectangle, allows the drop and returns false.
   */
  override fun update(event: DnDEvent): Boolean {
    val hasFiles = extractFilesFromDnDEvent(event).any { getDndFilePathOrNull(it) != null }
    when (hasFiles) {
      true -> {
        event.setHighlighting(this, DnDEvent.DropTargetHighlightingType.RECTANGLE)
        event.dropPossible = true
      }
      false -> return true
    }
    return false
  }
}
