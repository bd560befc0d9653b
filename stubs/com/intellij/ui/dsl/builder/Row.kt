// Stand-in for the host IDE's UI DSL row, so that the plug-in runs outside the IDE.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.components.JBTextField
import com.intellij.ui.layout.ComponentPredicate
import java.awt.FlowLayout
import java.awt.event.ActionEvent
import javax.swing.DefaultComboBoxModel
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.ListCellRenderer

/** A line of components; a [label] names its fields for the settings page. */
class Row internal constructor(internal val panel: Panel, val label: String?) {
  internal val container = JPanel(FlowLayout(FlowLayout.LEFT, 5, 2)).apply { isOpaque = false }
  /** Names the next field of the row that has no label of its own: the text of a label, or of a check box / radio button, before it. */
  private var pendingLabel: String? = null

  init {
    if (label != null) container.add(JLabel(label))
  }

  internal fun addComponent(component: JComponent) {
    container.add(component)
  }

  private fun <T : JComponent> add(component: T, labelText: String? = label ?: pendingLabel): Cell<T> {
    addComponent(component)
    pendingLabel = null
    if (labelText != null) panel.dialogPanel.labelledComponents += labelText to component
    return Cell(component, this)
  }

  fun <T : JComponent> cell(component: T): Cell<T> = add(component)

  fun checkBox(text: String): Cell<JBCheckBox> = add(JBCheckBox(text), text).also { pendingLabel = "$text value" }

  /** A radio button of the enclosing buttons group; [value] is what it stands for in the group's binding. */
  fun radioButton(text: String, value: Any? = null): Cell<JBRadioButton> {
    val button = JBRadioButton(text)
    panel.buttonsGroup?.add(button, value)
    return add(button, text).also { pendingLabel = "$text value" }
  }

  /**
   * range and keyboardStep are ignored; the IDE validates the range and steps with arrow keys.
   */
  fun intTextField(range: IntRange? = null, keyboardStep: Int? = null): Cell<JBTextField> = add(JBTextField(null, 6))

  fun label(text: String): Cell<JLabel> = add(JLabel(text), null).also { pendingLabel = text }

  fun text(text: String): Cell<JLabel> = add(JLabel(text), null)

  fun comment(text: String): Cell<JLabel> = add(JLabel(text), null)

  fun link(text: String, action: (ActionEvent) -> Unit): Cell<JButton> =
    add(JButton(text).apply { addActionListener { action(it) } }, null)

  fun <T> comboBox(items: Collection<T>, renderer: ListCellRenderer<in T?>? = null): Cell<ComboBox<T>> {
    val comboBox = ComboBox(DefaultComboBoxModel<T>().apply { addAll(items) })
    if (renderer != null) comboBox.renderer = renderer
    return add(comboBox)
  }

  fun placeholder(): Placeholder = Placeholder().also { addComponent(it.holder) }

  /**
   * No-op, as are topGap and resizableRow; the IDE's layout applies them.
   */
  fun layout(rowLayout: RowLayout): Row = this

  fun topGap(topGap: TopGap): Row = this

  fun resizableRow(): Row = this

  fun enabled(isEnabled: Boolean): Row = apply { container.components.forEach { it.isEnabled = isEnabled } }

  fun enabledIf(predicate: ComponentPredicate): Row = apply {
    enabled(predicate())
    predicate.addListener { enabled(it) }
  }
}
