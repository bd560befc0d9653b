/*
 * Passes originalHandler and a rightward JupyterHorizontalCaretMove, with second argument false,
 * to JupyterCaretMovement.
 */
package com.intellij.jupyter.core.editor.actions.edit.mode

import com.intellij.openapi.editor.actionSystem.EditorActionHandler

class JupyterEditModeArrowRightKeyHandler(originalHandler: EditorActionHandler?) : JupyterCaretMovement(
  originalHandler, JupyterHorizontalCaretMove(HorizontalDirection.RIGHT, false)
)
