/*
 * Choices for showing heading numbers in the structure view; toString returns the localized bundle
 * text, so each constant displays as its translated label.
 */
package com.intellij.jupyter.core.editor.settings

import com.intellij.jupyter.core.jupyter.JupyterBundle

import org.jetbrains.annotations.Nls

enum class JupyterStructureShowHeadingNumbersMode(@Nls private val value: String) {
  ALL(JupyterBundle.message("jupyter.structure.show.heading.numbers.mode.all")),
  MARKDOWN_ONLY(JupyterBundle.message("jupyter.structure.show.heading.numbers.mode.markdown.only")),
  NONE(JupyterBundle.message("jupyter.structure.show.heading.numbers.mode.none"));

  override fun toString(): String {
    return value
  }
}
