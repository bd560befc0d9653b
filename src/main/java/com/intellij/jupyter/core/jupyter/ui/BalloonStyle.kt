/*
 * The notification type each balloon style is shown with.
 */
package com.intellij.jupyter.core.jupyter.ui

import com.intellij.notification.NotificationType

enum class BalloonStyle(val notificationType: NotificationType) {
  ERROR(NotificationType.ERROR),
}
