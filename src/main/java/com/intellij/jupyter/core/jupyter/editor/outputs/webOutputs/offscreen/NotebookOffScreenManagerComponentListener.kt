/*
 * Forwards size changes of the editor's visible content area to the off-screen manager. Resize
 * events that leave the visible size unchanged are skipped, by comparing against the size stored
 * on the manager.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.offscreen

import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent

class NotebookOffScreenManagerComponentListener(private val offScreenManager: NotebookOffScreenManager) : ComponentAdapter() {
  override fun componentResized(e: ComponentEvent) {
    val visibleRectSize = offScreenManager.editor.contentComponent.visibleRect.size

    if (offScreenManager.lastEditorContentSize == visibleRectSize) return

    // The size is recorded before onSizeChanged runs, so later events with this size return early.
    offScreenManager.lastEditorContentSize = visibleRectSize

    val editorScrollBarWidth = offScreenManager.editor.scrollPane.verticalScrollBar?.width ?: 0
    // Width excludes the vertical scroll bar, matching the render handler's view rect. Example:
    // 1000 minus 15 gives 985.
    val editorContentWidth = visibleRectSize.width - editorScrollBarWidth
    offScreenManager.onSizeChanged(editorContentWidth, visibleRectSize.height)
  }
}
