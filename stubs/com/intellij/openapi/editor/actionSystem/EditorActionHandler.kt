// Stand-in for the host IDE's editor action handlers (chained by action id), so that the plug-in runs outside the IDE.
package com.intellij.openapi.editor.actionSystem

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor

abstract class EditorActionHandler protected constructor(val runForAllCarets: Boolean = false) {
  open fun isEnabledForCaret(editor: Editor, caret: Caret, dataContext: DataContext?): Boolean = true

  fun isEnabled(editor: Editor, caret: Caret?, dataContext: DataContext?): Boolean =
    isEnabledForCaret(editor, caret ?: editor.caretModel.primaryCaret, dataContext)

  /** Runs the handler for [contextCaret], else for every caret when it runs for all carets, else once with no caret. */
  fun execute(editor: Editor, contextCaret: Caret?, dataContext: DataContext?) {
    val context = dataContext ?: DataContext.EMPTY_CONTEXT
    if (contextCaret == null && runForAllCarets) editor.caretModel.runForEachCaret { doExecute(editor, it, context) }
    else doExecute(editor, contextCaret, context)
  }

  protected open fun doExecute(editor: Editor, caret: Caret?, dataContext: DataContext) {}
}
