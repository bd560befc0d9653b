// Stand-in for the host IDE's list renderer DSL row, so that the plug-in runs outside the IDE.
package com.intellij.ui.dsl.listCellRenderer

import java.awt.Color

/** The item being rendered and the parts the renderer adds for it. */
class LcrRow<T> internal constructor(val value: T, val index: Int, val selected: Boolean, private val defaultForeground: Color) {
  internal val texts = mutableListOf<Pair<String, Color>>()
  internal var separator: LcrSeparator? = null

  fun text(text: String, init: LcrTextInitParams.() -> Unit = {}) {
    val params = LcrTextInitParams(defaultForeground).apply(init)
    texts += text to params.foreground
  }

  fun separator(init: LcrSeparator.() -> Unit) { separator = LcrSeparator().apply(init) }
}
