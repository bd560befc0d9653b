// Stand-in for the host IDE's tool window manager, so that the plug-in runs outside the IDE: no tool window is registered.
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project

class ToolWindowManager private constructor() {
  fun getToolWindow(id: String?): ToolWindow? = null

  companion object {
    private val instance = ToolWindowManager()

    @JvmStatic
    fun getInstance(project: Project): ToolWindowManager = instance
  }
}
