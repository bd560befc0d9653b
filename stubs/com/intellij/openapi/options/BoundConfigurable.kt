// Stand-in for the host IDE's settings page built from a bound panel, so that the plug-in runs outside the IDE.
package com.intellij.openapi.options

import com.intellij.openapi.ui.DialogPanel
import javax.swing.JComponent

/** The panel is created once, on first use; apply, reset and isModified go through its bindings. */
abstract class BoundConfigurable(override val displayName: String) : Configurable {
  private var panel: DialogPanel? = null

  abstract fun createPanel(): DialogPanel

  private fun getPanel(): DialogPanel = panel ?: createPanel().also { panel = it }

  override fun createComponent(): JComponent = getPanel()
  override fun isModified(): Boolean = getPanel().isModified()
  override fun apply() = getPanel().apply()
  override fun reset() = getPanel().reset()
  override fun disposeUIResources() { panel = null }
}
