// Stand-in for the host IDE's list popup, so that the plug-in runs outside the IDE: it keeps what it was made of and the last place it was shown.
package com.intellij.openapi.ui.popup

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.DataContext
import java.awt.Component

class ListPopup(val title: String?, val actionGroup: ActionGroup, val dataContext: DataContext) {
  var shownUnder: Component? = null
    private set

  fun showUnderneathOf(component: Component) { shownUnder = component }

  fun showInBestPositionFor(dataContext: DataContext) = Unit
}
