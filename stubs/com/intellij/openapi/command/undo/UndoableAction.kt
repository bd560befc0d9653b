// Stand-in for the host IDE's undoable actions (a step that undo and redo replay), so that the plug-in runs outside the IDE.
package com.intellij.openapi.command.undo

interface UndoableAction {
  fun undo()
  fun redo()

  /** The documents whose undo history holds this action; null for none. */
  fun getAffectedDocuments(): Array<DocumentReference>?

  fun isGlobal(): Boolean
}
