// Stand-in for the host IDE's editor colour schemes, so that the plug-in runs outside the IDE.
package com.intellij.openapi.editor.colors

import java.awt.Color
import java.awt.Font

interface EditorColorsScheme {
  val name: String
  val defaultBackground: Color
  val editorFontName: String get() = Font.MONOSPACED
  val editorFontSize: Int get() = 13

  fun getColor(key: ColorKey): Color?
  fun setColor(key: ColorKey, color: Color?)
  fun getFont(fontType: Int = Font.PLAIN): Font = Font(editorFontName, fontType, editorFontSize)
}
