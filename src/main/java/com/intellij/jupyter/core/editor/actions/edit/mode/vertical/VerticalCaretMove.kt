/*
 * Decides, per caret, whether a vertical move in a Jupyter editor goes to the wrapped editor
 * handler or first snaps to the visible cell border. The JupyterLab-style setting and
 * isAtVisibleCellBorderLine gate the special path; only a caret on the border line but not at the
 * border itself is moved by moveCaretToVisualCellBorder, and every other case delegates to
 * originalHandler.
 */
package com.intellij.jupyter.core.editor.actions.edit.mode.vertical

import com.intellij.jupyter.core.editor.actions.edit.mode.JupyterCaretMoveHandler
import com.intellij.jupyter.core.editor.actions.edit.mode.VerticalDirection
import com.intellij.jupyter.core.editor.actions.edit.mode.isAtVisibleCellBorder
import com.intellij.jupyter.core.editor.actions.edit.mode.isAtVisibleCellBorderLine
import com.intellij.jupyter.core.editor.actions.edit.mode.moveCaretToVisualCellBorder
import com.intellij.jupyter.core.editor.settings.JupyterSettings
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.EditorActionHandler

class VerticalCaretMove(private val direction: VerticalDirection) : JupyterCaretMoveHandler {

  override fun tryMove(jupyterEditor: Editor, caret: Caret, dataContext: DataContext?, originalHandler: EditorActionHandler?) {
    if (!JupyterSettings.getInstance().useJupyterLabStyleNavigation) {
      // With a null originalHandler the safe call skips execution, so the key press has no effect
      // here.
      originalHandler?.execute(jupyterEditor, caret, dataContext)
      return
    }

    val atBorderLine = isAtVisibleCellBorderLine(jupyterEditor, caret, direction)
    if (!atBorderLine) {
      originalHandler?.execute(jupyterEditor, caret, dataContext)
      return
    }

    handleJupyterLabStyle(jupyterEditor, caret, dataContext, originalHandler)
  }

  private fun handleJupyterLabStyle(
    jupyterEditor: Editor,
    caret: Caret,
    dataContext: DataContext?,
    originalHandler: EditorActionHandler?,
  ) {
    // From mid-line on a border line, crossing takes two presses: the first snaps to the border
    // and returns, the second finds atCellBorder true and delegates.
    val atCellBorder = isAtVisibleCellBorder(jupyterEditor, caret, direction)

    if (!atCellBorder) {
      // On the border line but not yet at the border itself: move there first
      moveCaretToVisualCellBorder(jupyterEditor, caret, direction, false)
      return
    }

    // Already at the border in this direction, the move is left entirely to originalHandler.
    originalHandler?.execute(jupyterEditor, caret, dataContext)
  }
}
