package com.intellij.jupyter.core.jupyter.data.input

import com.intellij.notebooks.visualization.ui.EditorCell
import com.intellij.openapi.Disposable
import javax.swing.JComponent

/** Keeps the component of a cell shown without its code in step with the cell. */
internal class JupyterNoCodeCellHighlighterController(val editorCell: EditorCell, private val component: JComponent) : Disposable {
  /** Lays the component out again for the cell's current state. */
  fun checkAndRebuildInlays() {
    // revalidate lays the component out again; repaint redraws it.
    component.revalidate()
    component.repaint()
  }

  /**
   * Owns nothing to release.
   */
  override fun dispose() = Unit
}
