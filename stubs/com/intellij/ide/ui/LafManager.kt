// Stand-in for the host IDE's look-and-feel manager, so that the plug-in runs outside the IDE: the theme is fixed ("Light") unless set.
package com.intellij.ide.ui

import com.intellij.ide.ui.laf.UIThemeLookAndFeelInfo

class LafManager private constructor() {
  var currentUIThemeLookAndFeel: UIThemeLookAndFeelInfo? = UIThemeLookAndFeelInfo("Light", "JetBrains")

  companion object {
    private val instance = LafManager()

    @JvmStatic
    fun getInstance(): LafManager = instance
  }
}
