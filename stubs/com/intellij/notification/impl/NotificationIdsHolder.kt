// Stand-in for the host IDE's notification id registry, so that the plug-in runs outside the IDE.
package com.intellij.notification.impl

interface NotificationIdsHolder {
  fun getNotificationIds(): List<String>
}
