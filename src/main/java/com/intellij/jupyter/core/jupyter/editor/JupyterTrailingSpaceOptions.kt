package com.intellij.jupyter.core.jupyter.editor

import com.intellij.openapi.fileEditor.TrailingSpacesOptionsProvider

/**
 * Notebook sources keep their trailing spaces and blank lines on save: the JSON holds them verbatim.
 */
object JupyterTrailingSpaceOptions : TrailingSpacesOptionsProvider.Options {
  /**
   * All false, so saving leaves the cell sources exactly as they are in the JSON.
   */
  override val stripTrailingSpaces: Boolean = false
  override val ensureNewLineAtEOF: Boolean = false
  override val removeTrailingBlankLines: Boolean = false
  override val changedLinesOnly: Boolean? = null
  override val keepTrailingSpacesOnCaretLine: Boolean? = null
}
