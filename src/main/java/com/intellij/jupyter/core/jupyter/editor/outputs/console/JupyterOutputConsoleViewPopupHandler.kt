package com.intellij.jupyter.core.jupyter.editor.outputs.console

import com.intellij.openapi.editor.event.EditorMouseEvent
import com.intellij.openapi.editor.event.EditorPopupHandler

/**
 * The context menu of an output console: the console's own editor menu ([com.intellij.openapi.editor.Editor.contextMenuGroupId])
 * is left to the default handler, so this one never takes the event.
 */
internal object JupyterOutputConsoleViewPopupHandler : EditorPopupHandler {
  /**
   * Returning false leaves the event unhandled, so the default handling goes on.
   */
  override fun handlePopup(event: EditorMouseEvent): Boolean = false
}
