// Stand-in for the notebook platform's editor cells (a cell of an open notebook editor with its state), so that the plug-in runs outside the IDE.
package com.intellij.notebooks.visualization.ui

import com.intellij.notebooks.jupyter.core.jupyter.CellType
import com.intellij.notebooks.ui.ObservableValue
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.notebooks.visualization.NotebookIntervalPointer
import com.intellij.notebooks.visualization.outputs.NotebookOutputComponentFactory
import com.intellij.notebooks.visualization.outputs.NotebookOutputDataKey
import com.intellij.notebooks.visualization.outputs.NotebookOutputDataKeyExtractor
import com.intellij.notebooks.visualization.outputs.NotebookOutputInlayShowable
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import java.awt.Color
import java.time.ZonedDateTime
import java.util.concurrent.ConcurrentHashMap
import javax.swing.JComponent
import kotlin.reflect.KClass

class EditorCell(val editor: EditorImpl, val intervalPointer: NotebookIntervalPointer) : UserDataHolderBase(), Disposable {
  /** A cell's execution state as its label shows it. */
  data class ExecutionStatus(val status: ProgressStatus? = null, val count: Int? = null, val startTime: ZonedDateTime? = null, val endTime: ZonedDateTime? = null)

  /**
   * One output of the cell: what it shows, the component the output component factories make for it (shown at
   * once: the stand-in editor shows every cell) and the size the user gave it; disposed, and taken out of the editor, when the output goes.
   */
  class Output(val dataKey: NotebookOutputDataKey, editor: EditorImpl) : Disposable {
    val size: ObservableValue<EditorCellOutputSize> = ObservableValue(EditorCellOutputSize())
    private val contentComponent = editor.contentComponent
    val component: JComponent? = NotebookOutputComponentFactory.create(editor, dataKey, this)?.also {
      (it as? NotebookOutputInlayShowable)?.shown = true
      // As the host's inlays, the component sits in the editor's content component, whose data its actions see.
      if (it.parent == null) contentComponent.add(it)
    }

    override fun dispose() {
      component?.takeIf { it.parent === contentComponent }?.let(contentComponent::remove)
    }
  }

  /** The cell's outputs, in order, as the output extractors give them. */
  class Outputs {
    val outputs: ObservableValue<List<Output>> = ObservableValue(emptyList())
    val scrollingEnabled: ObservableValue<Boolean> = ObservableValue(true)
  }

  /** The frame drawn around a cell: shown while the cell is selected. */
  data class FrameState(val isVisible: Boolean, val color: Color)

  class FrameManager {
    val state: ObservableValue<FrameState> = ObservableValue(FrameState(false, FRAME_COLOR))
  }

  private val extensions = ConcurrentHashMap<KClass<*>, EditorCellExtension>()

  val executionStatus: ObservableValue<ExecutionStatus> = ObservableValue(ExecutionStatus())
  val isSelected: ObservableValue<Boolean> = ObservableValue(false)
  val isHovered: ObservableValue<Boolean> = ObservableValue(false)
  /** The action of the cell's gutter run button, if any. */
  val gutterAction: ObservableValue<AnAction?> = ObservableValue(null)
  val outputs: Outputs = Outputs()
  /** The panel shown below the cell's outputs (e.g. its execution status line), if any. */
  val belowPanel: ObservableValue<JComponent?> = ObservableValue(null)
  val cellFrameManager: FrameManager? = FrameManager()

  val intervalOrNull: NotebookCellLines.Interval? get() = intervalPointer.get()
  val interval: NotebookCellLines.Interval get() = intervalPointer.get() ?: error("The cell is removed")
  val type: CellType get() = interval.type
  val ordinal: Int get() = interval.ordinal

  init {
    isSelected.afterChange(this) { selected -> cellFrameManager?.state?.set(FrameState(selected, FRAME_COLOR)) }
  }

  /**
   * Asks the output extractors for the cell's outputs, in one view update batch; outputs whose key is unchanged keep
   * their state and component unless [recreate], the others are disposed before the new ones are made.
   */
  fun updateOutputs(recreate: Boolean = false) {
    val interval = intervalOrNull ?: return
    val keys = NotebookOutputDataKeyExtractor.extract(editor, interval) ?: emptyList()
    val old = outputs.outputs.get()
    if (!recreate && old.map { it.dataKey } == keys) return
    val remaining = old.toMutableList()
    val kept = keys.map { key -> if (recreate) null else remaining.firstOrNull { it.dataKey == key }?.also { remaining.remove(it) } }
    getNotebookViewUpdater(editor).update {
      remaining.forEach { Disposer.dispose(it) }
      outputs.outputs.set(keys.mapIndexed { i, key -> kept[i] ?: Output(key, editor).also { Disposer.register(this, it) } })
    }
  }

  /** Repaints the cell's part of the editor when it is on screen. */
  fun updateIfInVisibleRect() {
    val interval = intervalOrNull ?: return
    val area = editor.scrollingModel.visibleArea
    val top = editor.visualLineToY(interval.lines.first)
    val bottom = editor.visualLineToY(interval.lines.last + 1)
    if (bottom >= area.y && top <= area.y + area.height) editor.contentComponent.repaint(area.x, top, area.width, bottom - top)
  }

  fun <T : EditorCellExtension> addExtension(cls: KClass<T>, extension: T) {
    extensions[cls] = extension
  }

  @Suppress("UNCHECKED_CAST")
  fun <T : EditorCellExtension> getExtension(cls: KClass<T>): T? = extensions[cls] as T?

  inline fun <reified T : EditorCellExtension> getExtension(): T? = getExtension(T::class)

  override fun dispose() {
    extensions.values.forEach { it.onCellDisposed() }
    extensions.clear()
  }

  companion object {
    private val FRAME_COLOR = Color(0x35, 0x74, 0xF0)
  }
}
