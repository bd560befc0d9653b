/*
 * Reads and writes the data input metadata of a cell as JSON objects under two keys: one for the
 * source file and variable, one for a database table. The getters fall back to empty or default
 * values when a key is missing. setFileInfoUndoable combines both, pointing the cell at a file and
 * dropping the table in one undoable action.
 */
package com.intellij.jupyter.core.jupyter.data.input

import com.intellij.jupyter.core.jackson
import com.intellij.jupyter.core.jupyter.nbformat.JupyterCell
import com.intellij.openapi.command.undo.UndoManager
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import java.nio.file.Path

// Reading and writing the data input parts of a cell's metadata.

/** The cell's data input metadata, or the default one when it has none. */
fun JupyterCell.getImportFileMetadataOrDefault(): JupyterDataInputCellMetadata {
  // A cell without the object gets the default, which is no file and variable "df".
  val node = metadata.getObject(JupyterDataInputCellMetadata.KEY) ?: return JupyterDataInputCellMetadata.getDefault()
  // Values that are not JSON text are ignored. For example, {"variable": 5} reads as variable "df"
  // and no file.
  return JupyterDataInputCellMetadata(
    notebookRelativedFilePath = node.getJsonNode("file")?.takeIf { it.isTextual }?.asText(),
    variableName = node.getJsonNode("variable")?.takeIf { it.isTextual }?.asText() ?: JupyterDataInputCellMetadata.DEFAULT_VARIABLE_NAME,
  )
}

fun setDataInputMetadata(cell: JupyterCell, metadata: JupyterDataInputCellMetadata) {
  // The variable is always written, but "file" is written only when a path is set, so a null path
  // leaves the key out.
  val node = jackson.createObjectNode().put("variable", metadata.variableName)
  metadata.notebookRelativedFilePath?.let { node.put("file", it) }
  cell.metadata.setJsonNode(JupyterDataInputCellMetadata.KEY, node)
}

fun JupyterCell.getDataInputTableMetadataOrDefault(): JupyterDataInputCellTableMetadata {
  val node = metadata.getObject(JupyterDataInputCellTableMetadata.KEY) ?: return JupyterDataInputCellTableMetadata()
  // A missing "data_source" or "table" field gives null for that part.
  return JupyterDataInputCellTableMetadata(node.getJsonNode("data_source")?.asText(), node.getJsonNode("table")?.asText())
}

/** An empty table metadata removes the table from the cell. */
fun setDataInputTableMetadata(cell: JupyterCell, metadata: JupyterDataInputCellTableMetadata) {
  // Metadata equal to the empty default, with both fields null, sets the key to null instead of
  // writing an empty object.
  if (metadata == JupyterDataInputCellTableMetadata()) return cell.metadata.setJsonNode(JupyterDataInputCellTableMetadata.KEY, null)
  val node = jackson.createObjectNode()
  metadata.dataSourceUniqueId?.let { node.put("data_source", it) }
  metadata.tableObjectPath?.let { node.put("table", it) }
  cell.metadata.setJsonNode(JupyterDataInputCellTableMetadata.KEY, node)
}

/** Points the cell at [file] (replacing any table), as one undoable step of [document]. */
internal fun setFileInfoUndoable(cell: JupyterCell, file: Path, project: Project, notebookPath: Path, document: Document) {
  // Both earlier states are read first, so the action holds the old and the new file and table
  // metadata.
  val prevMetadata = cell.getImportFileMetadataOrDefault()
  val prevTable = cell.getDataInputTableMetadataOrDefault()
  val action = SetDataInfoUndoableAction(cell, prevMetadata, prevTable,
                                         prevMetadata.copy(filePath = file, project = project, notebookAbsolutePath = notebookPath),
                                         JupyterDataInputCellTableMetadata(), document)
  // redo applies the change at once, and registering it with the UndoManager makes it one step
  // that Undo can revert.
  action.redo()
  UndoManager.getInstance(project).undoableActionPerformed(action)
}
