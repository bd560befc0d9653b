// Stand-in for the host IDE's UI DSL entry point and bindings, so that the plug-in runs outside the IDE.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.layout.ComponentPredicate
import java.awt.event.ItemEvent
import javax.swing.BoxLayout
import javax.swing.JToggleButton
import javax.swing.text.JTextComponent
import kotlin.reflect.KMutableProperty0

/** Builds a [DialogPanel] of real Swing components; each binding shows its property's value at once. */
fun panel(init: Panel.() -> Unit): DialogPanel {
  // Rows simply stack here; the IDE's grid aligns labels and fields in columns.
  val dialogPanel = DialogPanel()
  dialogPanel.layout = BoxLayout(dialogPanel, BoxLayout.Y_AXIS)
  Panel(dialogPanel, dialogPanel).init()
  return dialogPanel
}

fun <T : JToggleButton> Cell<T>.bindSelected(getter: () -> Boolean, setter: (Boolean) -> Unit): Cell<T> =
  bind({ setter(component.isSelected) }, { component.isSelected = getter() }, { component.isSelected != getter() })

fun <T : JToggleButton> Cell<T>.bindSelected(prop: KMutableProperty0<Boolean>): Cell<T> = bindSelected(prop::get, prop::set)

/** The text is read as a number on apply; a text that is not one leaves the property as it is. */
fun <T : JTextComponent> Cell<T>.bindIntText(getter: () -> Int, setter: (Int) -> Unit): Cell<T> =
  bind({ component.text.trim().toIntOrNull()?.let(setter) },
       { component.text = getter().toString() },
       { component.text.trim().toIntOrNull().let { it != null && it != getter() } })

fun <T : JTextComponent> Cell<T>.bindIntText(prop: KMutableProperty0<Int>): Cell<T> = bindIntText(prop::get, prop::set)

fun <T, C : ComboBox<T>> Cell<C>.bindItem(getter: () -> T?, setter: (T?) -> Unit): Cell<C> =
  bind({ setter(component.item) }, { component.selectedItem = getter() }, { component.item != getter() })

/** Keeps the property and the selected item equal both ways. */
fun <T, C : ComboBox<T>> Cell<C>.bindItem(prop: ObservableMutableProperty<T>): Cell<C> = apply {
  component.item = prop.get()
  @Suppress("UNCHECKED_CAST")
  component.addItemListener { if (it.stateChange == ItemEvent.SELECTED) prop.set(it.item as T) }
  prop.afterChange(null) { if (component.item != it) component.selectedItem = it }
}

/** Binds the value of the selected radio button of the group. */
@Suppress("UNCHECKED_CAST")
fun <T> ButtonsGroup.bind(getter: () -> T, setter: (T) -> Unit): ButtonsGroup = apply {
  dialogPanel.addBinding(DialogPanel.Binding({ if (buttons.any { it.first.isSelected }) setter(selectedValue() as T) },
                                             { select(getter()) },
                                             { selectedValue() != getter() }))
  select(getter())
}

/** True while the button is selected. */
val <T : JToggleButton> Cell<T>.selected: ComponentPredicate
  get() = object : ComponentPredicate() {
    override fun invoke(): Boolean = component.isSelected
    override fun addListener(listener: (Boolean) -> Unit) = component.addItemListener { listener(component.isSelected) }
  }
