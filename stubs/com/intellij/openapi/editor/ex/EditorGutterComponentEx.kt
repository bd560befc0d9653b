// Stand-in for the host IDE's editor gutter component (a plain panel that keeps its popup group), so that the plug-in runs outside the IDE.
package com.intellij.openapi.editor.ex

import com.intellij.openapi.actionSystem.ActionGroup
import javax.swing.JPanel

open class EditorGutterComponentEx : JPanel() {
  var gutterPopupGroup: ActionGroup? = null
    private set
  var paintBackground: Boolean = true
    private set
  /** What numbers the gutter shows for the editor's lines; null shows the plain 1-based numbers. */
  var lineNumberConverter: com.intellij.openapi.editor.LineNumberConverter? = null
    private set

  fun setGutterPopupGroup(group: ActionGroup?) {
    gutterPopupGroup = group
  }

  /**
   * Only stored; this panel paints no line numbers.
   */
  fun setLineNumberConverter(converter: com.intellij.openapi.editor.LineNumberConverter) {
    lineNumberConverter = converter
  }

  fun setPaintBackground(value: Boolean) {
    paintBackground = value
  }
}
