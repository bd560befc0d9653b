package com.intellij.jupyter.core.jupyter.ui

import com.intellij.notification.Notification
import com.intellij.notification.Notifications
import java.awt.event.HierarchyEvent
import java.awt.event.HierarchyListener
import javax.swing.JComponent

/** The text a user is shown for an error: its message (and its cause's), else the error's kind. */
fun Throwable.toPresentableText(): String {
  // Example: an IOException with a blank message whose cause says "refused" gives "IOException:
  // refused".
  val text = localizedMessage?.takeIf { it.isNotBlank() } ?: javaClass.simpleName
  // The cause is left out when its message already appears in the text.
  val causeText = cause?.localizedMessage?.takeIf { it.isNotBlank() && it !in text }
  return if (causeText != null) "$text: $causeText" else text
}

/** Shows [text] in a balloon pointing at [component]; balloons are shown as notifications. */
fun showBalloon(component: JComponent, text: String, style: BalloonStyle) {
  Notifications.notify(Notification("Jupyter Balloon", text, style.notificationType))
}

/** Runs [action] once, when this component first becomes part of a displayable hierarchy. */
fun JComponent.onComponentAddedToHierarchy(action: () -> Unit) {
  addHierarchyListener(object : HierarchyListener {
    override fun hierarchyChanged(e: HierarchyEvent) {
      if (e.changeFlags and HierarchyEvent.DISPLAYABILITY_CHANGED.toLong() != 0L && isDisplayable) {
        // Removed before the action runs, so it runs only once even if the action changes the
        // hierarchy again.
        removeHierarchyListener(this)
        action()
      }
    }
  })
}
