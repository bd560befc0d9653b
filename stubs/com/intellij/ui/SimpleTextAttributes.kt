// Stand-in for the host IDE's text fragment attributes, so that the plug-in runs outside the IDE.
package com.intellij.ui

import java.awt.Color

open class SimpleTextAttributes(val style: Int, val fgColor: Color?, val bgColor: Color? = null) {
  override fun equals(other: Any?): Boolean =
    other is SimpleTextAttributes && other.style == style && other.fgColor == fgColor && other.bgColor == bgColor

  override fun hashCode(): Int = style * 31 + (fgColor?.hashCode() ?: 0)

  companion object {
    const val STYLE_PLAIN: Int = 0
    const val STYLE_BOLD: Int = 1

    @JvmField val REGULAR_ATTRIBUTES: SimpleTextAttributes = SimpleTextAttributes(STYLE_PLAIN, null)
    @JvmField val REGULAR_BOLD_ATTRIBUTES: SimpleTextAttributes = SimpleTextAttributes(STYLE_BOLD, null)
    // Fixed grey here; the IDE's class takes this colour from the theme's inactive text colour.
    @JvmField val GRAY_ATTRIBUTES: SimpleTextAttributes = SimpleTextAttributes(STYLE_PLAIN, Color.GRAY)
    @JvmField val ERROR_ATTRIBUTES: SimpleTextAttributes = SimpleTextAttributes(STYLE_PLAIN, Color.RED)
  }
}
