// Stand-in for the host IDE's colour helpers, so that the plug-in runs outside the IDE.
package com.intellij.ui

import java.awt.Color

object ColorUtil {
  /** Six hex digits of red, green and blue, without '#'. */
  @JvmStatic
  fun toHex(c: Color): String = "%02x%02x%02x".format(c.red, c.green, c.blue)

  /** '#' and six hex digits. */
  @JvmStatic
  fun toHtmlColor(c: Color): String = "#" + toHex(c)
}
