// Stand-in for the host IDE's action toolbars, so that the plug-in runs outside the IDE: a panel of buttons for the group's actions.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.actionSystem.impl.ActionButton
import java.awt.FlowLayout
import javax.swing.JComponent
import javax.swing.JPanel

class ActionToolbar(val place: String, val actionGroup: ActionGroup, val horizontal: Boolean) {
  var targetComponent: JComponent? = null
  var miniMode: Boolean = false
  val component: JPanel = JPanel(FlowLayout(FlowLayout.LEFT, 0, 0))

  init {
    updateActionsImmediately()
  }

  @JvmName("setTargetComponentFunction")
  fun setTargetComponent(component: JComponent?) {
    targetComponent = component
  }

  /** Rebuilds the buttons from the group's current children. */
  fun updateActionsImmediately() {
    component.removeAll()
    // Unlike the IDE, skips separators and never calls update.
    actionGroup.getChildren(null).filter { it !is Separator }.forEach { component.add(ActionButton(it, it.templatePresentation.clone(), place)) }
  }
}
