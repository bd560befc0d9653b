// Stand-in for the host IDE's editor implementation: a view over a document with caret, selection, folding,
// scrolling, settings, colours, Swing components and user data, so that the plug-in runs outside the IDE.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.actionSystem.UiDataProvider
import com.intellij.openapi.editor.CaretModel
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.EditorKind
import com.intellij.openapi.editor.EditorSettings
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.editor.ScrollingModel
import com.intellij.openapi.editor.SelectionModel
import com.intellij.openapi.editor.SoftWrapModel
import com.intellij.openapi.editor.VisualPosition
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.ex.EditorGutterComponentEx
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile
import java.awt.BorderLayout
import java.awt.Color
import java.awt.Component
import java.awt.Point
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JScrollPane

/**
 * Ties caret, selection, folding and scrolling models to one document, updating caret and folds
 * from its priority listener; unlike the IntelliJ editor, positions here ignore folding, soft
 * wraps and tab expansion, and line and character sizes are fixed.
 */
class EditorImpl(
  override val document: Document,
  override val project: Project?,
  override val virtualFile: VirtualFile?,
  override var isViewer: Boolean = false,
  override val editorKind: EditorKind = EditorKind.MAIN_EDITOR,
) : UserDataHolderBase(), EditorEx {
  val editorId: EditorId = EditorId.create()
  /** Released by [com.intellij.openapi.editor.EditorFactory.releaseEditor]; children go with the editor. */
  val disposable: Disposable = Disposer.newDisposable("Editor of $virtualFile")
  override val caretModel: CaretModel = CaretModel(this)
  override val selectionModel: SelectionModel = SelectionModel(this)
  override val foldingModel: FoldingModelImpl = FoldingModelImpl(this)
  override val lineHeight: Int get() = LINE_HEIGHT
  override val scrollingModel: ScrollingModel = ScrollingModel(this)
  override val softWrapModel: SoftWrapModel = SoftWrapModel()
  override val settings: EditorSettings = EditorSettings()
  override var colorsScheme: EditorColorsScheme = EditorColorsManager.getInstance().globalScheme
  override var backgroundColor: Color? = null
  override var contextMenuGroupId: String? = null
  override val contentComponent: JComponent = ContentComponent()
  override val gutterComponentEx: EditorGutterComponentEx = EditorGutterComponentEx()
  override val scrollPane: JScrollPane = JScrollPane(contentComponent).apply { setRowHeaderView(gutterComponentEx) }
  override val component: JPanel = JPanel(BorderLayout()).apply { add(scrollPane, BorderLayout.CENTER) }
  override val isDisposed: Boolean get() = Disposer.isDisposed(disposable)

  /** The editor header (a toolbar), shown above the text. */
  var headerComponent: JComponent? = null
    set(value) {
      field?.let { component.remove(it) }
      field = value
      value?.let { component.add(it, BorderLayout.NORTH) }
    }

  init {
    document.addPriorityDocumentListener(object : DocumentListener {
      override fun documentChanged(event: DocumentEvent) {
        caretModel.documentChanged(event)
        foldingModel.documentChanged(event)
      }
    }, disposable)
  }

  /** What actions see in this editor: the values that its components and their parents offer. */
  override val dataContext: DataContext get() = DataContext.forComponent(contentComponent)

  private inner class ContentComponent : JPanel(), UiDataProvider {
    override fun uiDataSnapshot(sink: DataSink) {
      sink[CommonDataKeys.EDITOR] = this@EditorImpl
      sink[CommonDataKeys.HOST_EDITOR] = this@EditorImpl
      sink[CommonDataKeys.PROJECT] = project
      sink[CommonDataKeys.VIRTUAL_FILE] = virtualFile
      sink[PlatformDataKeys.CONTEXT_COMPONENT] = this
    }
  }

  /**
   * Columns count characters from the line start, so a tab is one column here, whereas the
   * IntelliJ editor expands tabs by the tab size.
   */
  override fun offsetToLogicalPosition(offset: Int): LogicalPosition {
    val o = offset.coerceIn(0, document.textLength)
    val line = document.getLineNumber(o)
    return LogicalPosition(line, o - document.getLineStartOffset(line))
  }

  override fun logicalPositionToOffset(pos: LogicalPosition): Int {
    if (document.lineCount == 0) return 0
    val line = pos.line.coerceIn(0, document.lineCount - 1)
    val start = document.getLineStartOffset(line)
    return start + pos.column.coerceIn(0, document.getLineEndOffset(line) - start)
  }

  /**
   * Identity mapping in this stub; the IntelliJ editor shifts visual lines for collapsed folds and
   * soft wraps.
   */
  override fun logicalToVisualPosition(pos: LogicalPosition): VisualPosition = VisualPosition(pos.line, pos.column)

  override fun visualToLogicalPosition(pos: VisualPosition): LogicalPosition = LogicalPosition(pos.line, pos.column)

  override fun visualPositionToXY(pos: VisualPosition): Point = Point(pos.column * CHAR_WIDTH, pos.line * lineHeight)

  override fun xyToLogicalPosition(p: Point): LogicalPosition = LogicalPosition(maxOf(0, p.y) / lineHeight, maxOf(0, p.x) / CHAR_WIDTH)

  fun getPreferredHeight(): Int = maxOf(1, document.lineCount) * lineHeight

  /** Context menu handlers, asked last-installed first. */
  val popupHandlers: MutableList<com.intellij.openapi.editor.event.EditorPopupHandler> = java.util.concurrent.CopyOnWriteArrayList()

  fun installPopupHandler(handler: com.intellij.openapi.editor.event.EditorPopupHandler) {
    popupHandlers.add(0, handler)
  }

  override fun toString(): String = "EditorImpl[$virtualFile]"

  companion object {
    const val LINE_HEIGHT: Int = 16
    const val CHAR_WIDTH: Int = 7
  }
}
