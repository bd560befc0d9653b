// Stand-in for the host IDE's switch that lets listeners move the caret on their own, so that the plug-in runs outside the IDE.
package com.intellij.codeInsight.template

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Key

/** Implemented by a controller kept in the editor's user data; with none, automatic caret moves are allowed. */
interface CaretAutoMoveController {
  fun isCaretAutoMoveAllowed(): Boolean

  companion object {
    @JvmField val KEY: Key<CaretAutoMoveController> = Key.create("CaretAutoMoveController")

    @JvmStatic
    fun isCaretMovementAllowed(editor: Editor): Boolean = editor.getUserData(KEY)?.isCaretAutoMoveAllowed() ?: true
  }
}
