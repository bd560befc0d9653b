// Stand-in for the notebook platform's editor appearance (colours and sizes of a notebook editor), so that the plug-in runs outside the IDE: colours are fixed until set.
package com.intellij.notebooks.ui.visualization

import com.intellij.notebooks.ui.ObservableValue
import java.awt.Color

class NotebookEditorAppearance {
  val editorBackgroundColor: ObservableValue<Color> = ObservableValue(Color(0xFF, 0xFF, 0xFF))
  val codeCellBackgroundColor: ObservableValue<Color> = ObservableValue(Color(0xF7, 0xF8, 0xFA))
  val caretRowBackgroundColor: ObservableValue<Color> = ObservableValue(Color(0xF5, 0xF8, 0xFE))
  val cellBorderHeight: Int = 20
}
