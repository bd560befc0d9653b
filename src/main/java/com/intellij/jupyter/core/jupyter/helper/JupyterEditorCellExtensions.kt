package com.intellij.jupyter.core.jupyter.helper

import com.intellij.jupyter.core.editor.markdown.MarkdownEditorCell
import com.intellij.notebooks.jupyter.core.jupyter.CellType
import com.intellij.notebooks.visualization.ui.EditorCell

/** Whether this markdown cell shows rendered; false for other cells and for a markdown cell being edited. */
fun EditorCell.getMarkdownRendered(): Boolean =
  intervalOrNull?.type == CellType.MARKDOWN && getExtension(MarkdownEditorCell::class)?.rendered?.get() == true

/** Shows this markdown cell rendered or as source. */
fun EditorCell.setMarkdownRendered(rendered: Boolean) {
  // Cells without the markdown extension are left as they are.
  val markdown = getExtension(MarkdownEditorCell::class) ?: return
  // The value is set only when it differs, so setting the current value does nothing.
  if (markdown.rendered.get() != rendered) markdown.rendered.set(rendered)
}
