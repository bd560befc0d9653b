/*
 * Hands originalHandler, toCellEnd and focusLastCell to JupyterCaretMovement, adding nothing else.
 */
package com.intellij.jupyter.core.editor.actions.edit.mode

import com.intellij.openapi.editor.actionSystem.EditorActionHandler

class JupyterTextEndHandler(originalHandler: EditorActionHandler?) : JupyterCaretMovement(
  originalHandler, toCellEnd, focusLastCell
)
