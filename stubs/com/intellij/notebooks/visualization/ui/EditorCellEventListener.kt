// Stand-in for the notebook platform's listener of editor cells being created and removed, so that the plug-in runs outside the IDE.
package com.intellij.notebooks.visualization.ui

import java.util.EventListener

fun interface EditorCellEventListener : EventListener {
  fun onEditorCellEvents(events: List<EditorCellEvent>)

  sealed interface EditorCellEvent {
    val cell: EditorCell
  }

  data class CellCreated(override val cell: EditorCell) : EditorCellEvent

  data class CellRemoved(override val cell: EditorCell) : EditorCellEvent
}
