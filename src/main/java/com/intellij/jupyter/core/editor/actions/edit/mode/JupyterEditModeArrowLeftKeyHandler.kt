/*
 * Passes originalHandler and a leftward JupyterHorizontalCaretMove, with second argument false, to
 * JupyterCaretMovement.
 */
package com.intellij.jupyter.core.editor.actions.edit.mode

import com.intellij.openapi.editor.actionSystem.EditorActionHandler

class JupyterEditModeArrowLeftKeyHandler(originalHandler: EditorActionHandler?) : JupyterCaretMovement(
  originalHandler, JupyterHorizontalCaretMove(HorizontalDirection.LEFT, false)
)
