package com.intellij.jupyter.core.editor.actions.edit.mode

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.EditorActionHandler

/**
 * One caret move of a [JupyterCaretMovement]; [originalHandler] is what runs where the notebook move does not apply.
 */
fun interface JupyterCaretMoveHandler {
  /**
   * Either moves the caret itself or calls originalHandler. When originalHandler is null, calling
   * it does nothing.
   */
  fun tryMove(jupyterEditor: Editor, caret: Caret, dataContext: DataContext?, originalHandler: EditorActionHandler?)
}
