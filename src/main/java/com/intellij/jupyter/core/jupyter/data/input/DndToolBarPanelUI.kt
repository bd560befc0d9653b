package com.intellij.jupyter.core.jupyter.data.input

import com.intellij.ide.dnd.DnDEvent
import com.intellij.openapi.editor.impl.EditorImpl
import java.awt.Graphics
import java.io.File
import javax.swing.JComponent
import javax.swing.plaf.PanelUI

/** Paints the data input toolbar in the editor's background colour. */
internal class DndToolBarPanelUI(private val editor: EditorImpl) : PanelUI() {
  override fun paint(g: Graphics, c: JComponent) {
    // Fills the whole component with the editor's current background on every paint, so it follows
    // scheme changes.
    g.color = editor.backgroundColor
    g.fillRect(0, 0, c.width, c.height)
  }
}

/** The files dragged in the event (none when no files are dragged). */
internal fun extractFilesFromDnDEvent(event: DnDEvent): List<File> = event.getFiles()
