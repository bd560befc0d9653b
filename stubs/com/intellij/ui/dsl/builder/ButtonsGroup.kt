// Stand-in for the host IDE's UI DSL group of radio buttons, so that the plug-in runs outside the IDE.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.layout.ComponentPredicate
import javax.swing.ButtonGroup
import javax.swing.JRadioButton

/** Radio buttons of which one is selected; each may stand for a value, see [bind]. */
class ButtonsGroup internal constructor(internal val dialogPanel: DialogPanel) {
  private val group = ButtonGroup()
  internal val buttons = mutableListOf<Pair<JRadioButton, Any?>>()

  internal fun add(button: JRadioButton, value: Any?) {
    group.add(button)
    buttons += button to value
  }

  fun enabledIf(predicate: ComponentPredicate): ButtonsGroup = apply {
    fun set(enabled: Boolean) = buttons.forEach { (button, _) -> button.isEnabled = enabled }
    set(predicate())
    predicate.addListener(::set)
  }

  /** The value of the selected button, if any. */
  internal fun selectedValue(): Any? = buttons.firstOrNull { it.first.isSelected }?.second

  internal fun select(value: Any?) {
    buttons.firstOrNull { it.second == value }?.first?.isSelected = true
  }
}
