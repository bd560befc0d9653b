// Stand-in for the host IDE's action place names, so that the plug-in runs outside the IDE.
package com.intellij.openapi.actionSystem

object ActionPlaces {
  const val UNKNOWN: String = "unknown"
  const val EDITOR_TOOLBAR: String = "EditorToolbar"
  const val EDITOR_TAB: String = "EditorTab"
  const val EDITOR_POPUP: String = "EditorPopup"
  const val PROJECT_VIEW_POPUP: String = "ProjectViewPopup"
}
