// Stand-in for the host IDE's extended editor interface, so that the plug-in runs outside the IDE.
package com.intellij.openapi.editor.ex

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.colors.EditorColorsScheme
import java.awt.Color
import javax.swing.JScrollPane

interface EditorEx : Editor {
  override var colorsScheme: EditorColorsScheme
  override var isViewer: Boolean
  override val foldingModel: FoldingModelEx
  var backgroundColor: Color?
  var contextMenuGroupId: String?
  val gutterComponentEx: EditorGutterComponentEx
  val scrollPane: JScrollPane
  val dataContext: DataContext
}
