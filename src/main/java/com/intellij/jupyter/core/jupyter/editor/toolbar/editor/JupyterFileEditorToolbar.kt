/*
 * Builds the header bar shown above a Jupyter editor. It has a left toolbar whose group comes from
 * the customized actions schema and a right toolbar built from a fixed registered group, placed at
 * the two ends by TwoSideComponent. Both toolbars target the given context component. The class
 * also searches the toolbars' direct children for specific buttons: one to anchor a balloon next
 * to the server chooser, the other to return the restart-kernel button.
 */
package com.intellij.jupyter.core.jupyter.editor.toolbar.editor

import com.intellij.ide.ui.customization.CustomActionsSchema
import com.intellij.jupyter.core.jupyter.editor.toolbar.editor.JupyterEditorToolbarIds.JUPYTER_EDITOR_LEFT_TOOLBAR_PLACE
import com.intellij.jupyter.core.jupyter.editor.toolbar.editor.JupyterEditorToolbarIds.JUPYTER_EDITOR_RIGHT_ACTION_GROUP
import com.intellij.jupyter.core.jupyter.editor.toolbar.editor.JupyterEditorToolbarIds.JUPYTER_EDITOR_RIGHT_ADDITIONAL_ACTION_GROUP
import com.intellij.jupyter.core.jupyter.ui.BalloonStyle
import com.intellij.jupyter.core.jupyter.ui.showBalloon
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.actionSystem.impl.ActionButtonWithText
import com.intellij.openapi.editor.impl.EditorHeaderComponent
import com.intellij.openapi.util.NlsContexts
import com.intellij.ui.components.TwoSideComponent
import java.awt.BorderLayout
import javax.swing.JComponent

internal class JupyterFileEditorToolbar(toolbarContextComponent: JComponent) : EditorHeaderComponent() {
  private val leftToolbar: ActionToolbar
  private val rightToolbar: ActionToolbar

  init {
    val actionManager = ActionManager.getInstance()
    leftToolbar = createLeftEditorToolbarCustomized(toolbarContextComponent)

    // Precondition: the right action group must be registered, or the !! throws while the header
    // is being built.
    rightToolbar = actionManager.createActionToolbar("EditorToolbar",
                                                     ActionUtil.getActionGroup(JUPYTER_EDITOR_RIGHT_ACTION_GROUP)!!, true)

    // The additional actions group is shown as a kebab menu without a dropdown arrow
    with(ActionUtil.getActionGroup(JUPYTER_EDITOR_RIGHT_ADDITIONAL_ACTION_GROUP)!!) {
      // The property goes on the group's template presentation, the registered group instance, not
      // a copy made for this toolbar.
      this.templatePresentation.putClientProperty(ActionUtil.HIDE_DROPDOWN_ICON, true)
    }
    add(TwoSideComponent(leftToolbar.component, rightToolbar.component), BorderLayout.CENTER)

    // The left toolbar already got this target when it was created; setting both here gives the
    // two toolbars the same target.
    leftToolbar.setTargetComponent(toolbarContextComponent)
    rightToolbar.setTargetComponent(toolbarContextComponent)
  }

  /**
   * Returns without showing anything when no text button with the action ID
   * JupyterServerChooserAction is a direct child of the right toolbar. The balloon style defaults
   * to ERROR.
   */
  fun notifyServerChooserBalloon(@NlsContexts.DialogMessage text: String, balloonStyle: BalloonStyle = BalloonStyle.ERROR) {
    val kernelActionButton =
      findFirst<ActionButtonWithText>(rightToolbar.component) { ActionManager.getInstance().getId(it.action) == "JupyterServerChooserAction" }
      ?: return

    showBalloon(kernelActionButton, text, balloonStyle)
  }

  fun getRestartKernelActionButton(): ActionButton? {
    val actionManager = ActionManager.getInstance()
    // Only visible buttons match, so a hidden restart button yields null just like a missing one.
    // Only the left toolbar's direct children are searched.
    return findFirst<ActionButton>(leftToolbar.component) { it.isVisible && actionManager.getId(it.action) == "JupyterRestartKernelAction" }
  }

  private fun createLeftEditorToolbarCustomized(targetComponent: JComponent): ActionToolbar {
    // The group comes from CustomActionsSchema, so the user's customizations of this toolbar are
    // reflected. The cast throws if the corrected action is not an ActionGroup.
    val actionGroup: ActionGroup = CustomActionsSchema.getInstance().getCorrectedAction(JUPYTER_EDITOR_LEFT_TOOLBAR_PLACE) as ActionGroup

    val toolbar = ActionManager.getInstance().createActionToolbar(JUPYTER_EDITOR_LEFT_TOOLBAR_PLACE, actionGroup, true)
    toolbar.targetComponent = targetComponent

    return toolbar
  }
}

// Looks only at the direct children of the given component
private inline fun <reified T : JComponent> findFirst(component: JComponent, predicate: (T) -> Boolean): T? {
  // The reified type filters children at runtime, and the first match in component order wins.
  // Buttons nested inside child panels are never found, and the result is null when nothing
  // matches.
  return component.components.filterIsInstance<T>().firstOrNull(predicate)
}
