// Stand-in for the host IDE's standard editor colour keys, so that the plug-in runs outside the IDE.
package com.intellij.openapi.editor.colors

object EditorColors {
  @JvmField val CARET_ROW_COLOR: ColorKey = ColorKey.createColorKey("CARET_ROW_COLOR")
  @JvmField val RIGHT_MARGIN_COLOR: ColorKey = ColorKey.createColorKey("RIGHT_MARGIN_COLOR")
  @JvmField val GUTTER_BACKGROUND: ColorKey = ColorKey.createColorKey("GUTTER_BACKGROUND")
  @JvmField val SELECTION_BACKGROUND_COLOR: ColorKey = ColorKey.createColorKey("SELECTION_BACKGROUND")
  @JvmField val LINE_NUMBERS_COLOR: ColorKey = ColorKey.createColorKey("LINE_NUMBERS_COLOR")
  @JvmField val INDENT_GUIDE_COLOR: ColorKey = ColorKey.createColorKey("INDENT_GUIDE")
}
