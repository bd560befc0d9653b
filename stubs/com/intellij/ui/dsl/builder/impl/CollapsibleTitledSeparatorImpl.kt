// Stand-in for the host IDE's collapsible titled separator, so that the plug-in runs outside the IDE.
package com.intellij.ui.dsl.builder.impl

import com.intellij.openapi.observable.properties.AtomicProperty
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JLabel

/** A title that expands or collapses on click; [expandedProperty] tells listeners. */
class CollapsibleTitledSeparatorImpl(title: String) : JLabel(title) {
  val expandedProperty: AtomicProperty<Boolean> = AtomicProperty(true)

  var expanded: Boolean
    get() = expandedProperty.get()
    set(value) { expandedProperty.set(value) }

  init {
    addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) { expanded = !expanded }
    })
  }
}
