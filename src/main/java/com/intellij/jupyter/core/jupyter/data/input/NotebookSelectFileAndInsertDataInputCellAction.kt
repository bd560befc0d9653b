/*
 * Inserts a data input cell that is preset to a file the user picks. actionPerformed stores the
 * chosen path on the notebook editor under SELECTED_FILE_KEY and then hands over to the inherited
 * action. onCellInserted reads that value back from the editor and writes it, with the project and
 * the notebook path, into the new cell's import metadata. The action's toolbar text and upload
 * icon come from a derived updater.
 */
package com.intellij.jupyter.core.jupyter.data.input

import com.intellij.icons.AllIcons
import com.intellij.jupyter.core.core.impl.actions.JupyterActonUpdater
import com.intellij.jupyter.core.jupyter.JupyterBundle
import com.intellij.jupyter.core.jupyter.helper.notebookFileOrNull
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.notebooks.visualization.cellSelectionModel
import com.intellij.notebooks.visualization.context.NotebookDataContext
import com.intellij.notebooks.visualization.hasCellSelectionModelSupport
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.toNioPathOrNull
import java.nio.file.Path
import kotlinx.coroutines.CoroutineScope

internal class NotebookSelectFileAndInsertDataInputCellAction : NotebookInsertDataInputCellAction() {
  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    // Cancelling the chooser, or picking a file that has no local NIO path, ends the action before
    // the inherited insertion runs.
    val file = FileChooser.chooseFile(JupyterAttachNewFileAction.Util.tableDataFileChooserDescriptor, project, null) ?: return
    val filePath: Path = file.toNioPathOrNull() ?: return

    // remember the chosen file on the editor so that onCellInserted can pick it up
    NotebookDataContext.getNotebookEditor(e.dataContext)?.let {
      // Editors without cell selection support get no stored path, so onCellInserted finds none
      // and leaves the cell's metadata unchanged.
      if (!it.hasCellSelectionModelSupport) return@let null
      NotebookCellLines.get(it)
      it.cellSelectionModel ?: return@let null
      it.putUserData(SELECTED_FILE_KEY, filePath)
    }

    super.actionPerformed(e)
  }

  override fun onCellInserted(scope: CoroutineScope, editor: EditorImpl, interval: NotebookCellLines.Interval) {
    super.onCellInserted(scope, editor, interval)

    val notebookFile = editor.notebookFileOrNull
    // The new cell is looked up by the inserted interval's ordinal; it is null when the editor has
    // no notebook file.
    val cell = notebookFile?.notebookOrNull?.getCell(interval.ordinal)
    val filePath = editor.getUserData(SELECTED_FILE_KEY)
    val project = editor.project ?: return
    if (cell != null && filePath != null) {
      val notebookPath = FileDocumentManager.getInstance().getFile(editor.document)?.toNioPath() ?: return
      // Starts from the cell's current or default import metadata and overrides only the file
      // path, project and notebook absolute path.
      val importFileMetadata = cell.getImportFileMetadataOrDefault().copy(
        filePath = filePath,
        project = project,
        notebookAbsolutePath = notebookPath
      ) // temporally set for selected initial file
      setDataInputMetadata(cell, importFileMetadata)
    }
  }

  override fun createActionUpdater(): JupyterActonUpdater {
    return super.createActionUpdater().derive {
      addVisualCustomizer { _, event ->
        event.presentation.text = JupyterBundle.message("jupyter.data.input.toolbar.attach.new.file")
        event.presentation.icon = AllIcons.Actions.Upload
      }
    }
  }
}
