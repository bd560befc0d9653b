/*
 * Hands originalHandler and toCellStart to JupyterCaretMovement, with no added logic.
 */
package com.intellij.jupyter.core.editor.actions.edit.mode

import com.intellij.openapi.editor.actionSystem.EditorActionHandler

class JupyterEditModePgUpHandler(originalHandler: EditorActionHandler?) : JupyterCaretMovement(originalHandler, toCellStart)
