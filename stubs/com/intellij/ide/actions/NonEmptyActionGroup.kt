// Stand-in for the host IDE's action group that hides itself when it has no children, so that the plug-in runs outside the IDE.
package com.intellij.ide.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup

open class NonEmptyActionGroup : DefaultActionGroup() {
  override fun update(e: AnActionEvent) {
    e.presentation.isVisible = getChildren(e).isNotEmpty()
  }
}
