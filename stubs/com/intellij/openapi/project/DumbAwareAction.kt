// Stand-in for the host IDE's actions that work while indexes are built, so that the plug-in runs outside the IDE.
package com.intellij.openapi.project

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import javax.swing.Icon

abstract class DumbAwareAction(text: String? = null, description: String? = null, icon: Icon? = null) : AnAction(text, description, icon), DumbAware {
  companion object {
    @JvmStatic
    fun create(text: String?, block: (AnActionEvent) -> Unit): DumbAwareAction = object : DumbAwareAction(text) {
      override fun actionPerformed(e: AnActionEvent) = block(e)
    }
  }
}
