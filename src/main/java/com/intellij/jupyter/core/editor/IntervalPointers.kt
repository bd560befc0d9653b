/*
 * Maps every cell interval of a document to a pointer from that document's pointer factory,
 * keeping cell order. The editor extension simply passes the editor's own project and document to
 * the same function.
 */
package com.intellij.jupyter.core.editor

import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.notebooks.visualization.NotebookIntervalPointer
import com.intellij.notebooks.visualization.NotebookIntervalPointerFactory
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project

/** The pointers of all cells of [document], in cell order. */
fun getAllIntervalPointers(project: Project?, document: Document): List<NotebookIntervalPointer> {
  val factory = NotebookIntervalPointerFactory.get(project, document)
  return NotebookCellLines.get(document).intervals.map { factory.create(it) }
}

fun Editor.getAllIntervalPointers(): List<NotebookIntervalPointer> = getAllIntervalPointers(project, document)
