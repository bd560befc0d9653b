// Stand-in for the host IDE's settings page, so that the plug-in runs outside the IDE.
package com.intellij.openapi.options

import javax.swing.JComponent

interface Configurable {
  val displayName: String
  fun createComponent(): JComponent?
  fun isModified(): Boolean

  @Throws(ConfigurationException::class)
  fun apply()

  fun reset() = Unit
  fun disposeUIResources() = Unit
}
