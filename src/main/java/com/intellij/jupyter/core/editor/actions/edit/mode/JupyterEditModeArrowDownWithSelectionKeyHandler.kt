/*
 * Passes originalHandler and a downward VerticalCaretMoveWithSelection to JupyterCaretMovement,
 * adding no behavior of its own.
 */
package com.intellij.jupyter.core.editor.actions.edit.mode

import com.intellij.openapi.editor.actionSystem.EditorActionHandler

class JupyterEditModeArrowDownWithSelectionKeyHandler(originalHandler: EditorActionHandler?) : JupyterCaretMovement(
  originalHandler, VerticalCaretMoveWithSelection(VerticalDirection.DOWN)
)
