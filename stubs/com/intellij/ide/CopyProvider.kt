// Stand-in for the host IDE's copy provider, so that the plug-in runs outside the IDE.
package com.intellij.ide

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.DataContext

interface CopyProvider {
  fun performCopy(dataContext: DataContext)
  fun isCopyEnabled(dataContext: DataContext): Boolean
  fun isCopyVisible(dataContext: DataContext): Boolean
  fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
