/*
 * Declares the plain and bold text attribute keys that a structure item chooses between by its
 * header flag.
 */
package com.intellij.jupyter.core.jupyter.structure.presentation

import com.intellij.openapi.editor.colors.TextAttributesKey

internal object JupyterStructureTextAttributes {
  val MARKDOWN_HEADER: TextAttributesKey = TextAttributesKey.createTextAttributesKey("MARKDOWN_HEADER")
  val MARKDOWN_HEADER_BOLD: TextAttributesKey = TextAttributesKey.createTextAttributesKey("MARKDOWN_HEADER_BOLD")
}
