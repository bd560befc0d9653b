// Stand-in for the host IDE's per-editor settings (kept as set), so that the plug-in runs outside the IDE.
package com.intellij.openapi.editor

class EditorSettings {
  var isLineNumbersShown: Boolean = true
  var isLineNumbersAfterIcons: Boolean = false
  var isCaretRowShown: Boolean = true
  var isVariableInplaceRenameEnabled: Boolean = false
  var isUseSoftWraps: Boolean = false
  var isRightMarginShown: Boolean = true
  var verticalScrollOffset: Int = 1
  var isFoldingOutlineShown: Boolean = true
  var isLineMarkerAreaShown: Boolean = true
  var isIndentGuidesShown: Boolean = true
  var isAdditionalPageAtBottom: Boolean = false
  var additionalLinesCount: Int = 0
  var additionalColumnsCount: Int = 0
  var isWhitespacesShown: Boolean = false
  var isBlinkCaret: Boolean = true
  var isAutoCodeFoldingEnabled: Boolean = true
  var isGutterIconsShown: Boolean = true
}
