// Stand-in for the host IDE's notification display: notifications are recorded in a list that the runner prints.
package com.intellij.notification

import java.util.concurrent.CopyOnWriteArrayList

object Notifications {
  val shown: MutableList<Notification> = CopyOnWriteArrayList()

  fun notify(notification: Notification) {
    shown.add(notification)
  }
}
