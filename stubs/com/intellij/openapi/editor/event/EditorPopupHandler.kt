// Stand-in for the host IDE's editor context menu handler, so that the plug-in runs outside the IDE.
package com.intellij.openapi.editor.event

fun interface EditorPopupHandler {
  /** True when the handler showed a menu; false lets the next handler (or the default menu) act. */
  fun handlePopup(event: EditorMouseEvent): Boolean
}
