// Stand-in for the host IDE's text file editors (a file editor around an editor), so that the plug-in runs outside the IDE.
@file:Suppress("INAPPLICABLE_JVM_NAME")
package com.intellij.openapi.fileEditor

import com.intellij.openapi.editor.Editor
import com.intellij.pom.Navigatable

interface TextEditor : FileEditor {
  fun getEditor(): Editor
  fun isEditorLoaded(): Boolean = true
  fun canNavigateTo(navigatable: Navigatable): Boolean
  fun navigateTo(navigatable: Navigatable)

  @get:JvmName("editorProperty") val editor: Editor get() = getEditor()
  @get:JvmName("isEditorLoadedProperty") val isEditorLoaded: Boolean get() = isEditorLoaded()
}
