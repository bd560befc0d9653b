package com.intellij.jupyter.core.jupyter.editor.markdown

import com.intellij.jupyter.core.editor.markdown.MarkdownEditorCell
import com.intellij.notebooks.ui.bind
import com.intellij.notebooks.visualization.ui.EditorCell
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

/**
 * The view side of a markdown cell: its gutter offers running the section while the cell has a heading.
 */
class MarkdownEditorCellViewComponent(private val cell: EditorCell, markdownCell: MarkdownEditorCell) {
  init {
    // A heading turns the gutter action into run-section, and no heading turns it into
    // EMPTY_ACTION. EMPTY_ACTION is also used when the run-section action is not registered.
    markdownCell.heading.bind(cell) { heading ->
      cell.gutterAction.set(if (heading != null) ActionManager.getInstance().getAction(RUN_SECTION_ACTION_ID) ?: EMPTY_ACTION else EMPTY_ACTION)
    }
  }

  companion object {
    private const val RUN_SECTION_ACTION_ID = "RunMarkdownSectionEditorAction"

    /** Marks a markdown cell whose gutter has no action. */
    val EMPTY_ACTION: AnAction = object : DumbAwareAction() {
      // Does nothing. Being dumb-aware, it stays available while indexes are built.
      override fun actionPerformed(e: AnActionEvent) = Unit
    }
  }
}
