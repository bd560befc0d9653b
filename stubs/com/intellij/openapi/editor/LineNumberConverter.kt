// Stand-in for the host IDE's converter of the line numbers shown in an editor's gutter, so that the plug-in runs outside the IDE.
package com.intellij.openapi.editor

interface LineNumberConverter {
  /** The number shown for the 1-based [lineNumber], or null to show none. */
  fun convert(editor: Editor, lineNumber: Int): Int?

  fun getMaxLineNumber(editor: Editor): Int
}
