/*
 * Passes originalHandler and a leftward JupyterHorizontalCaretMove, with second argument true, to
 * JupyterCaretMovement unchanged.
 */
package com.intellij.jupyter.core.editor.actions.edit.mode

import com.intellij.openapi.editor.actionSystem.EditorActionHandler

class JupyterEditModeArrowLeftWithSelectionKeyHandler(originalHandler: EditorActionHandler?) : JupyterCaretMovement(
  originalHandler, JupyterHorizontalCaretMove(HorizontalDirection.LEFT, true)
)
