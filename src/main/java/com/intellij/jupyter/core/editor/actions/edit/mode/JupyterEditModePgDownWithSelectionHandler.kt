/*
 * Hands originalHandler, toCellEndWithSelection and DontMoveJupyterCarets to JupyterCaretMovement
 * as its three constructor arguments.
 */
package com.intellij.jupyter.core.editor.actions.edit.mode

import com.intellij.openapi.editor.actionSystem.EditorActionHandler

class JupyterEditModePgDownWithSelectionHandler(originalHandler: EditorActionHandler?) : JupyterCaretMovement(
  originalHandler, toCellEndWithSelection, DontMoveJupyterCarets
)
