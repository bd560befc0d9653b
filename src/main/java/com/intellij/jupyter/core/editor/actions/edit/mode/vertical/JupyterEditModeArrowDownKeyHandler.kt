/*
 * Passes originalHandler and a downward VerticalCaretMove to JupyterCaretMovement; that move
 * either calls originalHandler or, on a cell border line, moves the caret to the visible border.
 */
package com.intellij.jupyter.core.editor.actions.edit.mode.vertical

import com.intellij.jupyter.core.editor.actions.edit.mode.JupyterCaretMovement
import com.intellij.jupyter.core.editor.actions.edit.mode.VerticalDirection
import com.intellij.openapi.editor.actionSystem.EditorActionHandler

class JupyterEditModeArrowDownKeyHandler(originalHandler: EditorActionHandler?) :
  JupyterCaretMovement(originalHandler, VerticalCaretMove(VerticalDirection.DOWN))
