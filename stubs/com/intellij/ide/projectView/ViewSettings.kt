// Stand-in for the host IDE's project view options, so that the plug-in runs outside the IDE.
package com.intellij.ide.projectView

interface ViewSettings {
  companion object {
    @JvmField val DEFAULT: ViewSettings = object : ViewSettings {}
  }
}
