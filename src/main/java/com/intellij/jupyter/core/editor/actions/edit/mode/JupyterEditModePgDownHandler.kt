/*
 * Hands originalHandler and toCellEnd to JupyterCaretMovement, with no added logic.
 */
package com.intellij.jupyter.core.editor.actions.edit.mode

import com.intellij.openapi.editor.actionSystem.EditorActionHandler

class JupyterEditModePgDownHandler(originalHandler: EditorActionHandler?) : JupyterCaretMovement(originalHandler, toCellEnd)
