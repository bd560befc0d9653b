package com.intellij.jupyter.core.jupyter.editor

import com.intellij.openapi.editor.colors.ColorKey
import com.intellij.openapi.editor.colors.EditorColorsScheme
import java.awt.Color

/**
 * A colour scheme of one notebook editor over a shared [base] scheme: colours set here (also to null) and
 * the background stay in this editor.
 */
class JupyterCustomEditorColorsScheme(private val base: EditorColorsScheme) : EditorColorsScheme by base {
  private val colors = HashMap<ColorKey, Color?>()
  var backgroundColor: Color? = null

  override val defaultBackground: Color get() = backgroundColor ?: base.defaultBackground

  /**
   * A containment check, not a null check, so a colour set to null hides the base colour.
   */
  override fun getColor(key: ColorKey): Color? = if (key in colors) colors[key] else base.getColor(key)

  override fun setColor(key: ColorKey, color: Color?) {
    // Never written through to base, which other editors share.
    colors[key] = color
  }
}
