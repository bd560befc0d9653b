// Stand-in for the host IDE's combo box, so that the plug-in runs outside the IDE.
package com.intellij.openapi.ui

import javax.swing.DefaultComboBoxModel
import javax.swing.JComboBox

open class ComboBox<E>(model: DefaultComboBoxModel<E> = DefaultComboBoxModel()) : JComboBox<E>(model) {
  /** The selected item (null when none is selected, whatever [E] is). */
  @Suppress("UNCHECKED_CAST")
  var item: E
    get() = selectedItem as E
    set(value) { selectedItem = value }
}
