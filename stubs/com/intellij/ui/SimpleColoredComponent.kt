// Stand-in for the host IDE's component of coloured text fragments, so that the plug-in runs outside the IDE.
package com.intellij.ui

import javax.swing.JLabel

/** Keeps the appended fragments; shows their text joined. */
open class SimpleColoredComponent : JLabel() {
  private val fragments = mutableListOf<Pair<String, SimpleTextAttributes>>()

  open fun append(fragment: String, attributes: SimpleTextAttributes = SimpleTextAttributes.REGULAR_ATTRIBUTES) {
    fragments += fragment to attributes
    text = fragments.joinToString("") { it.first }
  }

  open fun clear() {
    fragments.clear()
    text = ""
    icon = null
  }

  /** The fragments as appended: text and attributes. */
  fun getFragments(): List<Pair<String, SimpleTextAttributes>> = fragments.toList()

  /**
   * Ignores mainOnly; the IDE then leaves out trailing fragments.
   */
  fun getCharSequence(mainOnly: Boolean): CharSequence = fragments.joinToString("") { it.first }

  override fun toString(): String = getCharSequence(false).toString()
}
