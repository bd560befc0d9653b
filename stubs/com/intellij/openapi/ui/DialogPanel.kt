// Stand-in for the host IDE's panel with bound fields, so that the plug-in runs outside the IDE.
package com.intellij.openapi.ui

import com.intellij.openapi.ui.validation.DialogValidation
import java.awt.LayoutManager
import javax.swing.JComponent
import javax.swing.JPanel

/**
 * Keeps the bindings of its fields: [apply] writes the changed fields into their properties, [reset] reads them back,
 * [isModified] compares.
 */
open class DialogPanel(layout: LayoutManager? = null) : JPanel(layout) {
  /** One binding between a field and its property. */
  class Binding(val apply: () -> Unit, val reset: () -> Unit, val isModified: () -> Boolean)

  private val bindings = mutableListOf<Binding>()
  /** Labelled fields, for a settings page printed by the runner: label to component. */
  val labelledComponents: MutableList<Pair<String, JComponent>> = mutableListOf()
  val validationsOnInput: MutableMap<JComponent, MutableList<DialogValidation>> = LinkedHashMap()
  val validationsOnApply: MutableMap<JComponent, MutableList<DialogValidation>> = LinkedHashMap()

  fun addBinding(binding: Binding) { bindings += binding }

  fun apply() = bindings.forEach { if (it.isModified()) it.apply() }

  fun reset() = bindings.forEach { it.reset() }

  fun isModified(): Boolean = bindings.any { it.isModified() }

  /** Results of every validation, valid ones left out. */
  fun validateAll(): List<ValidationInfo> =
    (validationsOnInput.values + validationsOnApply.values).flatten().mapNotNull { it.validate() }
}
