package com.intellij.jupyter.core.editor.actions.edit.mode

import com.intellij.notebooks.ui.editor.actions.command.mode.NotebookEditorMode
import com.intellij.notebooks.ui.editor.actions.command.mode.currentMode
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ScrollType
import com.intellij.openapi.editor.actionSystem.EditorActionHandler

/**
 * Wraps a host caret action in a notebook editor in edit mode: [move] moves each caret within its cell; where
 * [move] leaves the work to the original handler, [fallback] runs instead (by default the original handler).
 * Outside notebook editors and in command mode the original handler runs unchanged.
 */
open class JupyterCaretMovement(
  private val originalHandler: EditorActionHandler?,
  private val move: JupyterCaretMoveHandler,
  private val fallback: JupyterCaretMoveHandler = UseOriginalHandler,
) : EditorActionHandler(true) {

  /**
   * Without an original handler, the action stays enabled.
   */
  override fun isEnabledForCaret(editor: Editor, caret: Caret, dataContext: DataContext?): Boolean =
    originalHandler?.isEnabled(editor, caret, dataContext) ?: true

  override fun doExecute(editor: Editor, caret: Caret?, dataContext: DataContext) {
    // Command mode and non-notebook editors keep the host behaviour unchanged.
    if (!NotebookCellLines.hasSupport(editor) || editor.currentMode != NotebookEditorMode.EDIT) {
      originalHandler?.execute(editor, caret, dataContext)
      return
    }
    // When no caret is passed, the primary caret is moved.
    val target = caret ?: editor.caretModel.primaryCaret
    // Move sees the fallback as its "original handler". The fallback in turn gets the real
    // original handler.
    val fallbackHandler = object : EditorActionHandler() {
      override fun doExecute(editor: Editor, caret: Caret?, dataContext: DataContext) =
        fallback.tryMove(editor, caret ?: target, dataContext, originalHandler)
    }
    move.tryMove(editor, target, dataContext, fallbackHandler)
    // A move may jump to another cell, so the caret is scrolled back into view.
    editor.scrollingModel.scrollToCaret(ScrollType.RELATIVE)
  }

  private object UseOriginalHandler : JupyterCaretMoveHandler {
    override fun tryMove(jupyterEditor: Editor, caret: Caret, dataContext: DataContext?, originalHandler: EditorActionHandler?) {
      originalHandler?.execute(jupyterEditor, caret, dataContext)
    }
  }
}
