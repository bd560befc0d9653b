// Stand-in for the host IDE's tool window, so that the plug-in runs outside the IDE: it records whether it was shown.
package com.intellij.openapi.wm

class ToolWindow(val id: String) {
  var isVisible: Boolean = false
    private set

  fun show() {
    isVisible = true
  }
}
