package com.intellij.jupyter.core.jupyter.notification

import com.intellij.jupyter.core.jupyter.editor.JupyterFileEditor
import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationType
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.ui.MessageType
import javax.swing.event.HyperlinkEvent
import javax.swing.event.HyperlinkListener

/**
 * Shows a balloon in this editor with [message] and a [details] link (an action of the notification) handled by [linkListener]; balloons are shown as
 * notifications of [group] in the editor's project.
 */
fun JupyterFileEditor.showBalloon(group: NotificationGroup, message: String, type: MessageType, details: String, linkListener: HyperlinkListener) {
  // Any type other than error or warning shows as information.
  val notificationType = when (type) {
    MessageType.ERROR -> NotificationType.ERROR
    MessageType.WARNING -> NotificationType.WARNING
    else -> NotificationType.INFORMATION
  }
  // [details] appears in the text and as the action. Running the action sends [linkListener] an
  // ACTIVATED event with no URL.
  group.createNotification("$message: $details", notificationType)
    .addAction(DumbAwareAction.create(details) { linkListener.hyperlinkUpdate(HyperlinkEvent(this, HyperlinkEvent.EventType.ACTIVATED, null)) })
    .notify(getEditor().project)
}
