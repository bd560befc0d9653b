/*
 * Passes originalHandler and a rightward JupyterHorizontalCaretMove, with second argument true, to
 * JupyterCaretMovement unchanged.
 */
package com.intellij.jupyter.core.editor.actions.edit.mode

import com.intellij.openapi.editor.actionSystem.EditorActionHandler

class JupyterEditModeArrowRightWithSelectionKeyHandler(originalHandler: EditorActionHandler?) : JupyterCaretMovement(
  originalHandler, JupyterHorizontalCaretMove(HorizontalDirection.RIGHT, true)
)
