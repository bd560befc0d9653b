// Stand-in for the host IDE's text editor view over a document, so that the plug-in runs outside the IDE.
package com.intellij.openapi.editor

import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolder
import com.intellij.openapi.vfs.VirtualFile
import java.awt.Point
import javax.swing.JComponent

interface Editor : UserDataHolder {
  val document: Document
  val project: Project?
  val virtualFile: VirtualFile?
  val caretModel: CaretModel
  val selectionModel: SelectionModel
  val foldingModel: FoldingModel
  val scrollingModel: ScrollingModel
  val softWrapModel: SoftWrapModel
  val settings: EditorSettings
  val colorsScheme: EditorColorsScheme
  val contentComponent: JComponent
  val component: JComponent
  val isDisposed: Boolean
  val isViewer: Boolean
  val editorKind: EditorKind
  val lineHeight: Int

  fun offsetToLogicalPosition(offset: Int): LogicalPosition
  fun logicalPositionToOffset(pos: LogicalPosition): Int
  fun logicalToVisualPosition(pos: LogicalPosition): VisualPosition
  fun visualToLogicalPosition(pos: VisualPosition): LogicalPosition
  fun offsetToVisualPosition(offset: Int): VisualPosition = logicalToVisualPosition(offsetToLogicalPosition(offset))
  fun visualPositionToXY(pos: VisualPosition): Point
  fun logicalPositionToXY(pos: LogicalPosition): Point = visualPositionToXY(logicalToVisualPosition(pos))
  fun offsetToXY(offset: Int): Point = visualPositionToXY(offsetToVisualPosition(offset))
  fun xyToLogicalPosition(p: Point): LogicalPosition
  /**
   * Assumes every visual line is lineHeight tall; in the IDE, block inlays add height between
   * lines.
   */
  fun visualLineToY(line: Int): Int = line * lineHeight
  fun yToVisualLine(y: Int): Int = y / lineHeight
}
