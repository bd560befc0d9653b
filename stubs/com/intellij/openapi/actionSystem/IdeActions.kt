// Stand-in for the host IDE's well-known action ids, so that the plug-in runs outside the IDE.
package com.intellij.openapi.actionSystem

object IdeActions {
  const val ACTION_EDITOR_ESCAPE: String = "EditorEscape"
}
