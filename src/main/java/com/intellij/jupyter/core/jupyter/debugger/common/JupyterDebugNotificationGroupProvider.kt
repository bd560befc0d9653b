package com.intellij.jupyter.core.jupyter.debugger.common

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationGroupManager
import com.intellij.openapi.extensions.ExtensionPointName

/** Gives the notification group for debugger messages about a notebook. */
interface JupyterDebugNotificationGroupProvider {
  fun getNotificationGroup(file: BackedNotebookVirtualFile): NotificationGroup?

  companion object {
    // Providers are asked in extension order; the first non-null group wins, and "Jupyter
    // Debugger" is used only if all give null.
    val EP_NAME: ExtensionPointName<JupyterDebugNotificationGroupProvider> =
      ExtensionPointName.create("com.intellij.jupyter.core.jupyterDebugNotificationGroupProvider")

    /** The first group a registered provider gives, else the plug-in's own debugger group. */
    fun getNotificationGroup(file: BackedNotebookVirtualFile): NotificationGroup? =
      EP_NAME.extensionList.firstNotNullOfOrNull { it.getNotificationGroup(file) }
      ?: NotificationGroupManager.getInstance().getNotificationGroup("Jupyter Debugger")
  }
}
