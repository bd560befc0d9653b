// Stand-in for the host IDE's caret listeners, so that the plug-in runs outside the IDE.
package com.intellij.openapi.editor.event

interface CaretListener : java.util.EventListener {
  fun caretPositionChanged(event: CaretEvent) {}
}
