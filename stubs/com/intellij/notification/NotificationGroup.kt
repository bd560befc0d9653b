// Stand-in for the host IDE's notification group, so that the plug-in runs outside the IDE.
package com.intellij.notification

class NotificationGroup(val displayId: String) {
  fun createNotification(content: String, type: NotificationType): Notification = Notification(displayId, content, type)
}
