/*
 * Hands originalHandler, toCellStart and focusFirstCell to JupyterCaretMovement, adding nothing
 * else.
 */
package com.intellij.jupyter.core.editor.actions.edit.mode

import com.intellij.openapi.editor.actionSystem.EditorActionHandler

class JupyterTextStartHandler(originalHandler: EditorActionHandler?) : JupyterCaretMovement(
  originalHandler, toCellStart, focusFirstCell
)
