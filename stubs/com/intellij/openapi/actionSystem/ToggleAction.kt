// Stand-in for the host IDE's on/off actions, so that the plug-in runs outside the IDE.
package com.intellij.openapi.actionSystem

import javax.swing.Icon

abstract class ToggleAction(text: String? = null, description: String? = null, icon: Icon? = null) : AnAction(text, description, icon) {
  abstract fun isSelected(e: AnActionEvent): Boolean

  abstract fun setSelected(e: AnActionEvent, state: Boolean)

  /** Flips the state. */
  override fun actionPerformed(e: AnActionEvent) {
    setSelected(e, !isSelected(e))
  }

  override fun update(e: AnActionEvent) {
    e.presentation.putClientProperty(SELECTED, isSelected(e))
  }

  companion object {
    @JvmField val SELECTED: com.intellij.openapi.util.Key<Boolean> = com.intellij.openapi.util.Key.create("selected")
  }
}
