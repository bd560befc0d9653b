/*
 * Builds a transparent, right-aligned row of labels, one per entry of the cell's "tags" metadata
 * node, once when constructed.
 */
package com.intellij.jupyter.core.jupyter.editor.controllers.below.tags

import com.intellij.jupyter.core.jupyter.helper.notebookOrNull
import com.intellij.notebooks.visualization.ui.EditorCell
import com.intellij.openapi.Disposable
import java.awt.FlowLayout
import javax.swing.JLabel
import javax.swing.JPanel

/** Shows the tags of the cell's metadata ("tags" list) below the cell. */
class NotebookCellTagsPanelController(private val editorCell: EditorCell) : Disposable {
  val component: JPanel = JPanel(FlowLayout(FlowLayout.RIGHT, 4, 0)).apply { isOpaque = false }

  init {
    val ordinal = editorCell.intervalOrNull?.ordinal
    // A missing interval, notebook, cell, metadata or tags node leaves the panel empty.
    val tags = ordinal?.let { editorCell.editor.notebookOrNull?.getCellOrNull(it) }?.metadata?.getJsonNode("tags")
    tags?.forEach { component.add(JLabel(it.asText())) }
  }

  override fun dispose() {
    // Dispose only detaches the panel from its parent.
    component.parent?.remove(component)
  }
}
