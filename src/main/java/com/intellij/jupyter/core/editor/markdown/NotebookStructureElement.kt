package com.intellij.jupyter.core.editor.markdown

import com.intellij.notebooks.visualization.ui.EditorCell

/** Parts of a notebook's structure as headings give it. */
sealed interface NotebookStructureElement {
  /** A markdown heading cell with the cells up to the next heading of the same or a higher level. */
  class NotebookSection(private val owner: MarkdownEditorCell) : NotebookStructureElement {
    /**
     * The heading cell that opens the section.
     */
    val first: EditorCell get() = owner.cell
    /** The section's last cell; null once the heading cell is gone. */
    val last: EditorCell? get() = owner.sectionCells().lastOrNull()

    /** Whether there are cells after the heading to fold. */
    fun isNotEmpty(): Boolean = owner.sectionCells().size > 1

    /**
     * Cells are taken at fold time. Cells added to the section later are not in the region.
     */
    fun fold() = owner.setFolded(owner.sectionCells())

    /**
     * Removes the region. Unfolding an unfolded section changes nothing.
     */
    fun unfold() = owner.setFolded(null)
  }
}
