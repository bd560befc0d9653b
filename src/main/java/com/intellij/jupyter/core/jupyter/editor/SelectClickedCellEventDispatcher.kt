package com.intellij.jupyter.core.jupyter.editor

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.UiDataProvider
import com.intellij.openapi.components.Service
import com.intellij.openapi.editor.Editor
import java.awt.AWTEvent
import java.awt.Toolkit
import java.awt.event.MouseEvent

/**
 * Application service that, once installed, moves the caret of an editor to where the mouse is pressed in
 * its text, so that the clicked cell becomes the selected one.
 */
@Service(Service.Level.APP)
class SelectClickedCellEventDispatcher {
  @Volatile private var installed = false

  @Synchronized
  fun ensureInstalled() {
    // Synchronized with the volatile flag, so the listener is added once per application, even
    // with concurrent callers.
    if (installed) return
    installed = true
    // Sees every mouse event in the application; the cast holds because the mask lets only mouse
    // events through.
    Toolkit.getDefaultToolkit().addAWTEventListener({ event -> dispatch(event as MouseEvent) }, AWTEvent.MOUSE_EVENT_MASK)
  }

  private fun dispatch(e: MouseEvent) {
    if (e.id != MouseEvent.MOUSE_PRESSED) return
    val provider = e.component as? UiDataProvider ?: return
    // The editor is taken from the clicked component's data snapshot.
    val editor = DataSink().also { provider.uiDataSnapshot(it) }.values[CommonDataKeys.EDITOR.name] as? Editor ?: return
    // Only presses on the editor's text component itself, not on other components that provide the
    // editor.
    if (editor.contentComponent !== e.component) return
    // The pixel point goes to a logical position, then to an offset.
    editor.caretModel.moveToOffset(editor.logicalPositionToOffset(editor.xyToLogicalPosition(e.point)))
  }
}
