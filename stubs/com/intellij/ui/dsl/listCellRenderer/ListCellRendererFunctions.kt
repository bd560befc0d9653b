// Stand-in for the host IDE's list renderer DSL, so that the plug-in runs outside the IDE.
package com.intellij.ui.dsl.listCellRenderer

import java.awt.Component
import javax.swing.DefaultListCellRenderer
import javax.swing.JList
import javax.swing.ListCellRenderer

/** A renderer showing the row's texts joined by a space, a separator's title above it when there is one. */
fun <T> listCellRenderer(init: LcrRow<T>.() -> Unit): ListCellRenderer<T> = object : ListCellRenderer<T> {
  private val delegate = DefaultListCellRenderer()

  override fun getListCellRendererComponent(list: JList<out T>?, value: T, index: Int, isSelected: Boolean, cellHasFocus: Boolean): Component {
    val row = LcrRow(value, index, isSelected, list?.foreground ?: java.awt.Color.BLACK).apply(init)
    val text = row.texts.joinToString(" ") { it.first }
    // Prefixed inline; the IDE draws separators above the item.
    val shown = row.separator?.text?.takeIf { index >= 0 }?.let { "$it | $text" } ?: text
    return delegate.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus)
  }
}
