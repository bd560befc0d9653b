/*
 * Toolbar actions of a data input cell. One picks a table file and records it in the cell as an
 * undoable change, and the other asks for a variable name and stores it in the cell's metadata.
 */
package com.intellij.jupyter.core.jupyter.data.input

import com.intellij.jupyter.core.jupyter.JupyterBundle
import com.intellij.jupyter.core.jupyter.nbformat.JupyterCell
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.ui.Messages

/** Picks the table data file of a data input cell. */
internal class JupyterDataInputSelectPopupAction(private val editor: EditorImpl, private val cell: JupyterCell) :
  AnAction(JupyterBundle.message("jupyter.data.input.toolbar.select.file")) {
  override fun actionPerformed(e: AnActionEvent) {
    val project = editor.project ?: return
    // Nothing happens if the editor has no project or the chooser is cancelled. It also stops if
    // the editor's document has no file, since the path is stored relative to the notebook.
    val file = FileChooser.chooseFile(JupyterAttachNewFileAction.Util.tableDataFileChooserDescriptor, project, null) ?: return
    val notebookPath = FileDocumentManager.getInstance().getFile(editor.document)?.toNioPath() ?: return
    setFileInfoUndoable(cell, file.toNioPath(), project, notebookPath, editor.document)
  }
}

/** Renames the variable a data input cell reads its table into. */
internal class JupyterDataInputVariablePopup(
  private val editor: EditorImpl,
  private val variableName: JupyterDataInputVariableName,
  private val nameGenerator: (String) -> String,
) : AnAction(JupyterBundle.message("jupyter.data.input.toolbar.variable.name")) {
  override fun actionPerformed(e: AnActionEvent) {
    // A cancelled dialog returns null, and the current name is kept.
    val newName = Messages.showInputDialog(editor.project, JupyterBundle.message("jupyter.data.input.toolbar.variable.name"),
                                           JupyterBundle.message("jupyter.data.input.toolbar.variable.name"), null) ?: return
    // The name is made a valid identifier before it is stored. The setter writes it into the
    // cell's metadata.
    variableName.name = nameGenerator(newName)
  }

  override fun update(e: AnActionEvent) {
    // Each update shows the cell's current variable name as the action's text.
    e.presentation.text = variableName.name
  }
}
