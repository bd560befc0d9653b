// Stand-in for the host IDE's listener of editors being created and released, so that the plug-in runs outside the IDE.
package com.intellij.openapi.editor.event

interface EditorFactoryListener : java.util.EventListener {
  fun editorCreated(event: EditorFactoryEvent) {}
  fun editorReleased(event: EditorFactoryEvent) {}
}
