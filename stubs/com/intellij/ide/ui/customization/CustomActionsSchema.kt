// Stand-in for the host IDE's user customization of toolbars and menus, so that the plug-in runs outside the IDE.
package com.intellij.ide.ui.customization

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.application.ApplicationManager

/** No user customization is kept: the corrected action of an id is the registered one. */
class CustomActionsSchema {
  fun getCorrectedAction(id: String): AnAction? = ActionManager.getInstance().getAction(id)

  companion object {
    @JvmStatic
    fun getInstance(): CustomActionsSchema = ApplicationManager.getApplication().getService(CustomActionsSchema::class.java)
  }
}
