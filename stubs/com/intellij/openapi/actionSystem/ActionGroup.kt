// Stand-in for the host IDE's action groups, so that the plug-in runs outside the IDE.
package com.intellij.openapi.actionSystem

import javax.swing.Icon

abstract class ActionGroup(text: String? = null, description: String? = null, icon: Icon? = null) : AnAction(text, description, icon) {
  var isPopup: Boolean
    get() = templatePresentation.isPopupGroup
    set(value) {
      templatePresentation.isPopupGroup = value
    }

  abstract fun getChildren(e: AnActionEvent?): Array<AnAction>

  /** A group does nothing by itself unless it is a "perform group". */
  override fun actionPerformed(e: AnActionEvent) {}
}

/** A separator line between actions of a group. */
class Separator(text: String? = null) : AnAction(text) {
  override fun actionPerformed(e: AnActionEvent) {}

  companion object {
    private val instance = Separator()
    @JvmStatic fun getInstance(): Separator = instance
  }
}
