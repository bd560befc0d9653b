// Stand-in for the host IDE's popup factory, so that the plug-in runs outside the IDE: a popup of actions is kept, not shown.
package com.intellij.openapi.ui.popup

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.DataContext

abstract class JBPopupFactory {
  abstract fun createActionGroupPopup(
    title: String?,
    actionGroup: ActionGroup,
    dataContext: DataContext,
    selectionAidMethod: Any?,
    showDisabledActions: Boolean,
    preselectActionCondition: Any?,
  ): ListPopup

  companion object {
    private val instance = object : JBPopupFactory() {
      override fun createActionGroupPopup(title: String?, actionGroup: ActionGroup, dataContext: DataContext,
                                          selectionAidMethod: Any?, showDisabledActions: Boolean, preselectActionCondition: Any?) =
        ListPopup(title, actionGroup, dataContext)
    }

    @JvmStatic
    fun getInstance(): JBPopupFactory = instance
  }
}
