// Stand-in for the host IDE's UI DSL cell, so that the plug-in runs outside the IDE.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.layout.ComponentPredicate
import java.awt.event.ActionListener
import java.awt.event.ItemEvent
import javax.swing.AbstractButton
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.text.JTextComponent

/** One component of a [Row]; bindings are kept by the panel being built. */
class Cell<out T : JComponent> internal constructor(val component: T, private val row: Row) {
  internal val dialogPanel: DialogPanel get() = row.panel.dialogPanel

  /**
   * A plain label here; the IDE shows comments below the cell.
   */
  fun comment(text: String): Cell<T> = apply { row.addComponent(JLabel(text)) }

  fun commentRight(text: String): Cell<T> = comment(text)

  /**
   * No-op, like align and resizableColumn; the IDE's layout applies them.
   */
  fun gap(rightGap: RightGap): Cell<T> = this

  fun align(align: AlignX): Cell<T> = this

  fun resizableColumn(): Cell<T> = this

  fun enabled(isEnabled: Boolean): Cell<T> = apply { component.isEnabled = isEnabled }

  fun enabledIf(predicate: ComponentPredicate): Cell<T> = apply {
    component.isEnabled = predicate()
    predicate.addListener { component.isEnabled = it }
  }

  fun applyToComponent(task: T.() -> Unit): Cell<T> = apply { component.task() }

  /** Calls [listener] with the component after each change the person makes. */
  fun onChanged(listener: (T) -> Unit): Cell<T> = apply {
    when (val c = component) {
      is JComboBox<*> -> c.addItemListener { if (it.stateChange == ItemEvent.SELECTED) listener(component) }
      is AbstractButton -> c.addActionListener(ActionListener { listener(component) })
      is JTextComponent -> c.document.addDocumentListener(object : DocumentListener {
        override fun insertUpdate(e: DocumentEvent) = listener(component)
        override fun removeUpdate(e: DocumentEvent) = listener(component)
        override fun changedUpdate(e: DocumentEvent) = listener(component)
      })
    }
  }

  /** Binds the component to a property: [reset] runs now, so the component shows the property's value. */
  fun bind(apply: () -> Unit, reset: () -> Unit, isModified: () -> Boolean): Cell<T> = apply {
    dialogPanel.addBinding(DialogPanel.Binding(apply, reset, isModified))
    reset()
  }
}
