// Stand-in for the notebook platform's panel that keeps the UI delegate it was given, so that the plug-in runs outside the IDE.
package com.intellij.notebooks.ui

import javax.swing.JPanel
import javax.swing.plaf.PanelUI

/** A panel whose look stays [steadyUI] when the look and feel changes. */
open class SteadyUIPanel(private val steadyUI: PanelUI) : JPanel() {
  init {
    updateUI()
  }

  override fun updateUI() {
    @Suppress("SENSELESS_COMPARISON")
    if (steadyUI != null) setUI(steadyUI) else super.updateUI()
  }
}
