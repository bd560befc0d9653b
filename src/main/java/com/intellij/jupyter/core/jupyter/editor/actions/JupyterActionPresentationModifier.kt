package com.intellij.jupyter.core.jupyter.editor.actions

import com.intellij.jupyter.core.jupyter.editor.toolbar.editor.JupyterEditorToolbarIds
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

/** Adjusts kernel actions shown in the notebook editor's toolbar: the button shows the icon, the text becomes its tooltip. */
object JupyterActionPresentationModifier {
  fun modifyPresentationIfRequired(action: AnAction, e: AnActionEvent) {
    // Presentations in other places are left as they are.
    if (e.place != JupyterEditorToolbarIds.JUPYTER_EDITOR_LEFT_TOOLBAR_PLACE) return
    val presentation = e.presentation
    // An existing description is kept; a null text falls back to the action's template text.
    if (presentation.description.isNullOrEmpty()) presentation.description = presentation.text ?: action.templatePresentation.text
  }
}
