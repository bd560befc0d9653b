// Stand-in for the host IDE's standard editor colour keys, so that the plug-in runs outside the IDE.
package com.intellij.openapi.editor.colors

object EditorColors {
  @JvmField val CARET_ROW_COLOR: ColorKey = ColorKey.createColorKey("CARET_ROW_COLOR")
  @JvmField val RIGHT_MARGIN_COLOR: ColorKey = ColorKey.createColorKey("RIGHT_MARGIN_COLOR")
}
