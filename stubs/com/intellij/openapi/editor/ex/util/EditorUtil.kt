// Stand-in for the host IDE's editor utilities, so that the plug-in runs outside the IDE.
package com.intellij.openapi.editor.ex.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.util.Disposer
import java.awt.Font

object EditorUtil {
  /** Disposes [disposable] when the editor is released (at once if it already is). */
  @JvmStatic
  fun disposeWithEditor(editor: Editor, disposable: Disposable) {
    if (editor.isDisposed) Disposer.dispose(disposable) else Disposer.register((editor as EditorImpl).disposable, disposable)
  }

  @JvmStatic
  fun getEditorFont(): Font = EditorColorsManager.getInstance().globalScheme.getFont(Font.PLAIN)
}
