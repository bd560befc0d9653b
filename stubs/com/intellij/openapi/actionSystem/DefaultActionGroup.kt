// Stand-in for the host IDE's mutable action group, so that the plug-in runs outside the IDE.
package com.intellij.openapi.actionSystem

import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.Icon

open class DefaultActionGroup(text: String? = null, popup: Boolean = false, icon: Icon? = null) : ActionGroup(text, null, icon) {
  private val actions = CopyOnWriteArrayList<AnAction>()

  constructor(vararg actions: AnAction) : this(null, false) {
    this.actions.addAll(actions)
  }

  init {
    isPopup = popup
  }

  override fun getChildren(e: AnActionEvent?): Array<AnAction> = actions.toTypedArray()

  /**
   * Adds an action it already holds a second time; the platform's group logs an error and refuses
   * such a duplicate.
   */
  fun add(action: AnAction) {
    actions.add(action)
  }

  fun add(action: AnAction, constraints: Constraints) {
    val ids = ActionManager.getInstance()
    val relative = constraints.relativeToActionId?.let { id -> actions.indexOfFirst { ids.getId(it) == id } } ?: -1
    when {
      constraints.anchor == Constraints.Anchor.FIRST -> actions.add(0, action)
      constraints.anchor == Constraints.Anchor.BEFORE && relative >= 0 -> actions.add(relative, action)
      constraints.anchor == Constraints.Anchor.AFTER && relative >= 0 -> actions.add(relative + 1, action)
      else -> actions.add(action)
    }
  }

  fun addAll(vararg actions: AnAction) {
    this.actions.addAll(actions)
  }

  fun addAll(actions: Collection<AnAction>) {
    this.actions.addAll(actions)
  }

  fun addSeparator() {
    actions.add(Separator.getInstance())
  }

  fun remove(action: AnAction) {
    actions.remove(action)
  }

  fun removeAll() {
    actions.clear()
  }
}
