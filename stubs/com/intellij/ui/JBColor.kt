// Stand-in for the host IDE's theme-aware colours, so that the plug-in runs outside the IDE (always the light theme).
package com.intellij.ui

import java.awt.Color

/** The colour for the light theme; the stand-in has no dark theme. */
open class JBColor(regular: Color, @Suppress("UNUSED_PARAMETER") dark: Color) : Color(regular.rgb, true) {
  companion object {
    @JvmField val BLACK: JBColor = JBColor(Color.BLACK, Color.WHITE)
    @JvmField val GRAY: JBColor = JBColor(Color.GRAY, Color.GRAY)

    /** True: the stand-in's theme is light. */
    @JvmStatic
    fun isBright(): Boolean = true
  }
}
