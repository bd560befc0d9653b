// Stand-in for the host IDE's settings dialog, so that the plug-in runs outside the IDE: opening a page records it as a dialog.
package com.intellij.openapi.options

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogAnswers

class ShowSettingsUtil {
  /** Opens the settings on the page of [configurableClass]: records "Settings: page name" with the dialogs. */
  fun <T : Configurable> showSettingsDialog(project: Project?, configurableClass: Class<T>) {
    val page = ApplicationManager.getApplication().instantiate(configurableClass) as Configurable
    DialogAnswers.shown("Settings: ${page.displayName}")
  }

  companion object {
    private val instance = ShowSettingsUtil()

    @JvmStatic
    fun getInstance(): ShowSettingsUtil = instance
  }
}
