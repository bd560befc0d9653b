// Stand-in for the host IDE's tracker of the last editor action performed, so that the plug-in runs outside the IDE.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.application.ApplicationManager

class EditorLastActionTracker {
  /** Set by the editor action manager each time an editor action runs. */
  @Volatile var lastActionId: String? = null

  companion object {
    @JvmStatic
    fun getInstance(): EditorLastActionTracker = ApplicationManager.getApplication().getService(EditorLastActionTracker::class.java)
  }
}
