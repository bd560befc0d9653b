// Stand-in for the host IDE's embedded browser notifications, so that the plug-in runs outside the IDE.
package com.intellij.ui.jcef

import com.intellij.openapi.editor.Editor
import com.intellij.ui.EditorNotificationPanel

object JBCefNotifications {
  /** A warning panel for a status other than OK; null when nothing needs telling. */
  @JvmStatic
  fun createEditorNotificationPanel(editor: Editor, status: JBCefHealthMonitor.Status): EditorNotificationPanel? {
    if (status == JBCefHealthMonitor.Status.OK) return null
    return EditorNotificationPanel(editor, null, null, EditorNotificationPanel.Status.Warning).apply {
      setText("The embedded browser is not available: $status")
    }
  }
}
