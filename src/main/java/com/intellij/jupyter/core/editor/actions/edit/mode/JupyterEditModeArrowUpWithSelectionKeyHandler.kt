/*
 * Passes originalHandler and an upward VerticalCaretMoveWithSelection to JupyterCaretMovement,
 * adding no behavior of its own.
 */
package com.intellij.jupyter.core.editor.actions.edit.mode

import com.intellij.openapi.editor.actionSystem.EditorActionHandler

class JupyterEditModeArrowUpWithSelectionKeyHandler(originalHandler: EditorActionHandler?) : JupyterCaretMovement(
  originalHandler, VerticalCaretMoveWithSelection(VerticalDirection.UP)
)
