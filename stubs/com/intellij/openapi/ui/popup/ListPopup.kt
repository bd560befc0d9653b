// Stand-in for the host IDE's list popup, so that the plug-in runs outside the IDE: it keeps what it was made of and the last place it was shown, and prints its items when shown.
package com.intellij.openapi.ui.popup

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.ui.DialogAnswers
import java.awt.Component

class ListPopup(val title: String?, val actionGroup: ActionGroup, val dataContext: DataContext) {
  var shownUnder: Component? = null
    private set

  /** Shows the popup's items under [component] (recorded, and printed, as a dialog). */
  fun showUnderneathOf(component: Component) {
    shownUnder = component
    val items = actionGroup.getChildren(null).joinToString(" | ") { it.templatePresentation.text.orEmpty() }
    DialogAnswers.shown("[popup] " + listOfNotNull(title, items.ifEmpty { "(no items)" }).joinToString(": "))
  }
}
