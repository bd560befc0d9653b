// Stand-in for the host IDE's actions, so that the plug-in runs outside the IDE.
package com.intellij.openapi.actionSystem

import javax.swing.Icon
import javax.swing.JComponent

abstract class AnAction(text: String? = null, description: String? = null, icon: Icon? = null) {
  val templatePresentation: Presentation = Presentation(text).also { it.description = description; it.icon = icon }
  var shortcutSet: ShortcutSet? = null
    private set

  val templateText: String? get() = templatePresentation.text

  open fun update(e: AnActionEvent) {}

  abstract fun actionPerformed(e: AnActionEvent)

  open fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  /**
   * Ignores component, unlike the platform, which binds the shortcut to it.
   */
  fun registerCustomShortcutSet(shortcutSet: ShortcutSet, component: JComponent?) {
    this.shortcutSet = shortcutSet
  }

  override fun toString(): String = templateText ?: javaClass.simpleName

  companion object {
    @JvmField val EMPTY_ARRAY: Array<AnAction> = emptyArray()
  }
}
