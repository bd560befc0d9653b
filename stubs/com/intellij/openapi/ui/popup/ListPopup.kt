// Stand-in for the host IDE's list popup, so that the plug-in runs outside the IDE: it keeps what it was made of and prints its items when shown.
package com.intellij.openapi.ui.popup

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.ui.DialogAnswers
import java.awt.Component

class ListPopup(val title: String?, val actionGroup: ActionGroup, val dataContext: DataContext) {
  /** Shows the popup's items under [component] (printed, as a dialog). */
  fun showUnderneathOf(component: Component) {
    val items = actionGroup.getChildren(null).joinToString(" | ") { it.templatePresentation.text.orEmpty() }
    DialogAnswers.shown("[popup] " + listOfNotNull(title, items.ifEmpty { "(no items)" }).joinToString(": "))
  }
}
