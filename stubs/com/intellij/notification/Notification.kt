// Stand-in for the host IDE's notification, so that the plug-in runs outside the IDE: shown ones are recorded in [Notifications].
package com.intellij.notification

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.project.Project

class Notification(val groupId: String, val content: String, val type: NotificationType) {
  var displayId: String? = null
    private set
  val actions: MutableList<AnAction> = mutableListOf()
  var isExpired: Boolean = false
    private set

  fun setDisplayId(displayId: String): Notification = also { this.displayId = displayId }

  fun addAction(action: AnAction): Notification = also { actions.add(action) }

  /**
   * Ignores project and only records; the IDE shows the notification.
   */
  fun notify(project: Project?) = Notifications.notify(this)

  fun expire() {
    isExpired = true
  }

  override fun toString(): String = "[$type] $content"
}
