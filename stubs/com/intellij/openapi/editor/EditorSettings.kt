// Stand-in for the host IDE's per-editor settings (kept as set), so that the plug-in runs outside the IDE.
package com.intellij.openapi.editor

class EditorSettings {
  var isLineNumbersAfterIcons: Boolean = false
  var isCaretRowShown: Boolean = true
  var isVariableInplaceRenameEnabled: Boolean = false
  var isUseSoftWraps: Boolean = false
  var isRightMarginShown: Boolean = true
  var verticalScrollOffset: Int = 1
}
