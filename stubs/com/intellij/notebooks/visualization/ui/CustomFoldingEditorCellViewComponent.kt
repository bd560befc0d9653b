// Stand-in for the notebook platform's view of a cell shown as a custom component instead of its text, so that the plug-in runs outside the IDE.
package com.intellij.notebooks.visualization.ui

import com.intellij.openapi.Disposable
import java.awt.BorderLayout
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent
import javax.swing.JComponent
import javax.swing.JPanel

/** Shows [component] for [cell]; its inlays are rebuilt each time the view is resized. */
open class CustomFoldingEditorCellViewComponent(val cell: EditorCell, val component: JComponent) : JPanel(BorderLayout()), Disposable {
  init {
    isOpaque = false
    add(component, BorderLayout.CENTER)
    addComponentListener(object : ComponentAdapter() {
      override fun componentResized(e: ComponentEvent) = checkAndRebuildInlays()
    })
  }

  fun checkAndRebuildInlays() = doCheckAndRebuildInlays()

  protected open fun doCheckAndRebuildInlays() {
    revalidate()
  }

  override fun dispose() = removeAll()

  companion object {
    /** Makes [component] fit the cell view: transparent, so the cell background shows through. */
    fun fixComponent(component: JComponent): JComponent = component.apply { isOpaque = false }
  }
}
