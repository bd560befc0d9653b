/*
 * Undo record for a change to a cell's data input settings, holding the before and after values of
 * both its general and its table metadata.
 */
package com.intellij.jupyter.core.jupyter.data.input

import com.intellij.jupyter.core.jupyter.nbformat.JupyterCell
import com.intellij.openapi.command.undo.DocumentReference
import com.intellij.openapi.command.undo.DocumentReferenceManager
import com.intellij.openapi.command.undo.UndoableAction
import com.intellij.openapi.editor.Document

/**
 * All four metadata values are captured when the record is built, so undo and redo only write
 * stored values back and compute nothing.
 */
internal class SetDataInfoUndoableAction(
  private val cell: JupyterCell,
  private val prevDataInputMetadata: JupyterDataInputCellMetadata,
  private val prevDataInputTableMetadata: JupyterDataInputCellTableMetadata,
  private val newDataInputMetadata: JupyterDataInputCellMetadata,
  private val newDataInputTableMetadata: JupyterDataInputCellTableMetadata,
  private val document: Document,
) : UndoableAction {
  /**
   * Both setters run in the same order as in redo, so the general metadata is always written
   * before the table metadata.
   */
  override fun undo() {
    setDataInputMetadata(cell, prevDataInputMetadata)
    setDataInputTableMetadata(cell, prevDataInputTableMetadata)
  }

  override fun redo() {
    setDataInputMetadata(cell, newDataInputMetadata)
    setDataInputTableMetadata(cell, newDataInputTableMetadata)
  }

  /**
   * Ties this action to the single document it was built with, so it is undone and redone with
   * that document's edits.
   */
  override fun getAffectedDocuments(): Array<DocumentReference> =
    arrayOf(DocumentReferenceManager.getInstance().create(document))

  /**
   * Being non-global, the action is limited to the document named above.
   */
  override fun isGlobal(): Boolean = false
}
