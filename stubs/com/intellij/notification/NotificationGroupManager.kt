// Stand-in for the host IDE's notification groups, registered by `<notificationGroup id=...>` in the descriptors.
package com.intellij.notification

import com.intellij.openapi.application.ApplicationManager
import java.util.concurrent.ConcurrentHashMap

/**
 * Groups keep only their id here, while the platform's groups also carry their registered display
 * type.
 */
class NotificationGroupManager private constructor() {
  private val groups = ConcurrentHashMap<String, NotificationGroup>()

  fun getNotificationGroup(groupId: String): NotificationGroup = groups.computeIfAbsent(groupId) {
    check(ApplicationManager.descriptors.extensions("com.intellij.notificationGroup").any { it.attributes["id"] == groupId }) {
      "Notification group $groupId is not registered"
    }
    NotificationGroup(groupId)
  }

  companion object {
    private val instance = NotificationGroupManager()
    @JvmStatic fun getInstance(): NotificationGroupManager = instance
  }
}
