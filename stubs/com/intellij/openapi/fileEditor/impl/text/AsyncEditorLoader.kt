// Stand-in for the host IDE's background loading of text editors; the stand-in loads editors at once.
package com.intellij.openapi.fileEditor.impl.text

import com.intellij.openapi.editor.Editor

object AsyncEditorLoader {
  @JvmStatic
  fun isEditorLoaded(editor: Editor): Boolean = !editor.isDisposed
}
