@file:JvmName("NotebookInsertCellActionKt")

package com.intellij.jupyter.core.core.impl.actions.insert

import com.intellij.jupyter.core.core.impl.actions.NotebookCellLinesDocumentUtils
import com.intellij.jupyter.core.core.impl.actions.NotebookCellLinesEditorUtils
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.notebooks.visualization.NotebookCellLines.Interval
import com.intellij.notebooks.visualization.context.NotebookDataContext
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.command.WriteCommandAction

/**
 * Does nothing when the event has no project or notebook editor; onInsert gets only the first
 * inserted interval and is skipped if none was inserted.
 */
fun addNewCell(event: AnActionEvent, cellText: String, targetOrdinal: Int, onInsert: (Interval) -> Unit) {
  val project = event.project ?: return
  val editor = NotebookDataContext.getNotebookEditor(event.dataContext) ?: return
  val cellLines = NotebookCellLines.get(editor)

  // The command name comes from the action's presentation text, which is what undo shows.
  WriteCommandAction.writeCommandAction(project).withName(event.presentation.text).run<Throwable> {
    // The standard position keeper is turned off during the insert so it does not move the caret
    // or viewport on its own; the callback scrolls explicitly.
    val insertedCells = NotebookCellLinesEditorUtils.withIgnoreStandardEditorPositionKeeper(editor) {
      NotebookCellLinesDocumentUtils.insertCells(editor.document, cellLines, listOf(cellText), targetOrdinal)
    }

    insertedCells.firstOrNull()?.let { interval ->
      onInsert(interval)
    }
  }
}
