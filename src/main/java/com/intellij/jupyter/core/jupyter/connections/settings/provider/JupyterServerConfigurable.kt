/*
 * Base settings page for one Jupyter server. Subclasses supply the form, icon and saving, while
 * this class decides when the page counts as modified and validates it before saving. The page is
 * marked shown when its panel is created. Until then isModified is false and disposal is skipped,
 * unless isFreshCreated forces a save. apply validates the form, runs the bound apply, then calls
 * saveSettings, and finally clears isFreshCreated so later applies follow the panel state.
 */
package com.intellij.jupyter.core.jupyter.connections.settings.provider

import com.intellij.jupyter.core.jupyter.JupyterBundle
import com.intellij.jupyter.core.jupyter.connections.settings.config.JupyterServerConfig
import com.intellij.openapi.options.BoundConfigurable
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.ui.DialogPanel
import com.intellij.util.ui.JBUI
import java.awt.Dimension
import java.util.concurrent.atomic.AtomicBoolean
import javax.swing.Icon
import javax.swing.JLabel

abstract class JupyterServerConfigurable : BoundConfigurable("") {
  private val isShowed = AtomicBoolean(false)
  /**
   * Marks a config that has not been saved yet, which makes isModified true even if the panel was
   * never shown. A successful apply clears it.
   */
  var isFreshCreated: Boolean = false

  abstract fun getIcon(): Icon
  abstract fun getSavedSettings(): JupyterServerConfig
  abstract fun getFormPanel(): DialogPanel
  protected abstract fun saveSettings()
  protected abstract fun isPanelModified(): Boolean

  final override fun createPanel(): DialogPanel {
    isShowed.set(true)
    return getFormPanel()
  }

  final override fun disposeUIResources() {
    // the panel was never created, so there is nothing to dispose
    if (!isShowed.get()) return
    super.disposeUIResources()
  }

  final override fun apply() {
    if (isModified()) {
      validateOnApply()

      super.apply()
      saveSettings()
      isFreshCreated = false
    }
  }

  final override fun isModified(): Boolean {
    if (isFreshCreated) return true

    if (!isShowed.get()) return false
    return isPanelModified()
  }

  private fun validateOnApply() {
    // Going through createPanel also sets isShowed, even when the panel had not been created
    // before.
    val panel = createPanel()
    // Input validators run first. validateAll runs only when they report no errors, so the thrown
    // messages come from one stage.
    var errors = panel.validationsOnInput.values.flatten().mapNotNull { it.validate() }
    if (errors.isEmpty()) {
      errors = panel.validateAll()
    }
    if (errors.isEmpty()) {
      return
    }
    // Thrown before super.apply, so nothing is saved when validation fails. The messages are
    // joined one per line.
    throw ConfigurationException(
      errors.joinToString(System.lineSeparator()) { it.message },
      JupyterBundle.message("validator.formHasErrors", displayName)
    )
  }

  protected fun DialogPanel.standardizeForm(): DialogPanel {
    // The widest label sets the minimum width, or 0 when there are no labels. For example, labels
    // 60 and 90 px wide both get a 90 px minimum width.
    val maxLabelWidth = components.filterIsInstance<JLabel>().maxOfOrNull { it.preferredSize.width } ?: 0
    components.filterIsInstance<JLabel>().forEach { label ->
      label.minimumSize = Dimension(maxLabelWidth, label.minimumSize.height)
    }
    border = JBUI.Borders.empty(10, 12)
    return this
  }
}
