/*
 * Wraps a platform text editor for a notebook file in a file editor that passes almost every call
 * through to it, and adds notebook-specific state saving and restoring. getState bundles the text
 * editor's state with the folded markdown sections, each cell's output sizes and scrolling flag,
 * and the scroll position. setState applies those back to the cells by index. In backend product
 * mode, notebook state is neither built nor applied. Instances come only from the companion create
 * method, which builds the text editor, ties its disposal to the wrapper and runs the registered
 * customizers.
 */
package com.intellij.jupyter.core.jupyter.editor

import com.intellij.codeHighlighting.BackgroundEditorHighlighter
import com.intellij.ide.structureView.StructureViewBuilder
import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.editor.NotebookToolbarManager
import com.intellij.jupyter.core.editor.markdown.MarkdownEditorCell
import com.intellij.jupyter.core.jupyter.editor.toolbar.editor.JupyterFileEditorToolbar
import com.intellij.jupyter.core.jupyter.ui.BalloonStyle
import com.intellij.notebook.editor.BackedVirtualFile
import com.intellij.notebooks.jupyter.core.jupyter.CellType
import com.intellij.notebooks.visualization.NotebookCellInlayManager
import com.intellij.notebooks.visualization.ui.EditorCellOutputSize
import com.intellij.notebooks.visualization.ui.NotebookPositionKeeper
import com.intellij.notebooks.visualization.ui.notebookEditor
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.VisualPosition
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.FileEditorLocation
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.fileEditor.FileEditorStateLevel
import com.intellij.openapi.fileEditor.FileEditorWithTextEditors
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.impl.text.AsyncEditorLoader
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.ide.productMode.IdeProductMode
import com.intellij.pom.Navigatable
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel
import com.intellij.util.ui.update.UiNotifyConnector

import java.beans.PropertyChangeListener

import javax.swing.JComponent

import org.jetbrains.annotations.Nls

/**
 * The constructor is private, so create is the only place the wrapper and its delegate are paired
 * and registered for disposal.
 */
class JupyterFileEditor private constructor(private val textEditor: TextEditor) : TextEditor, FileEditorWithTextEditors {
  /**
   * getComponent returns this panel with the text editor's component inside, not the text editor's
   * own component.
   */
  private val jComponent: BorderLayoutPanel = JBUI.Panels.simplePanel(textEditor.component)

  /**
   * Looked up again on every access; the !! throws if no inlay manager is attached to the editor
   * yet.
   */
  private val cellManager: NotebookCellInlayManager
    get() = NotebookCellInlayManager.get(editor)!!

  /**
   * Null when no toolbar manager is registered for the editor, so callers must handle its absence.
   */
  internal val jupyterFileEditorToolbar: JupyterFileEditorToolbar?
    get() = NotebookToolbarManager[editor]?.jupyterFileEditorToolbar

  override fun getComponent(): JComponent = jComponent
  override fun isModified(): Boolean = textEditor.isModified
  override fun selectNotify() = textEditor.selectNotify()
  override fun deselectNotify() = textEditor.deselectNotify()
  /**
   * For a backed file this reports the origin file, while notebookFile below returns the text
   * editor's file unchanged.
   */
  override fun getFile(): VirtualFile = if (textEditor.file is BackedVirtualFile) (textEditor.file as BackedVirtualFile).getOriginFile() else textEditor.file
  override fun getFilesToRefresh(): List<VirtualFile> = textEditor.filesToRefresh
  override fun getTabActions(): ActionGroup? = textEditor.tabActions
  override fun getEmbeddedEditors(): List<Editor> = listOf(textEditor.editor)
  val notebookFile: VirtualFile
    get() = textEditor.file

  override fun getBackgroundHighlighter(): BackgroundEditorHighlighter? = textEditor.backgroundHighlighter
  override fun getCurrentLocation(): FileEditorLocation? = textEditor.currentLocation
  override fun getStructureViewBuilder(): StructureViewBuilder? = textEditor.structureViewBuilder

  /**
   * In backend mode only the plain text editor state is returned, so notebook folding, output
   * sizes and position are not saved there.
   */
  override fun getState(level: FileEditorStateLevel): FileEditorState {
    return if (IdeProductMode.isBackend()) {
      textEditor.getState(level)
    } else {
      // Folded sections are stored as cell indices. For example, cells [code, folded markdown,
      // unfolded markdown] give [1]. One CellState is stored per cell in order, code cells
      // included.
      JupyterEditorState(textEditor.getState(level),
                         cellManager.cells.mapIndexedNotNull { i, c ->
                           i.takeIf { c.type == CellType.MARKDOWN && c.getExtension(MarkdownEditorCell::class)?.sectionFolded?.get() == true }
                         },
                         cellManager.cells.map { cell ->
                           JupyterEditorState.CellState(
                             outputs = JupyterEditorState.OutputsState(
                               cell.outputs.scrollingEnabled.get(),
                               cell.outputs.outputs.get().map { out ->
                                 out.size.get().let {
                                   // Copies each output's size, resized, collapsed and maximized
                                   // flags; setState maps them back by name into
                                   // EditorCellOutputSize.
                                   JupyterEditorState.OutputState(it.size,
                                                                  it.resized,
                                                                  it.collapsed,
                                                                  it.maximized)
                                 }
                               }))
                         },
                         editor.notebookEditor.editorPositionKeeper.getPosition())
    }
  }

  override fun setState(state: FileEditorState) {
    setState(state, false)
  }

  /**
   * Non-Jupyter states go straight to the text editor, but in backend mode every state is ignored.
   */
  override fun setState(state: FileEditorState, exactState: Boolean) {
    if (IdeProductMode.isBackend()) return
    if (state is JupyterEditorState) {
      // Text editor state is restored before the cell-level state.
      textEditor.setState(state.textEditorState, exactState)
      cellManager.cells.forEachIndexed { i, c ->
        if (c.type == CellType.MARKDOWN)
          // Markdown cells whose index is not listed are unfolded, so the saved folding replaces
          // the current one instead of adding to it.
          if (state.collapsedSections.toSet().contains(i))
            c.getExtension(MarkdownEditorCell::class)?.section?.fold()
          else
            c.getExtension(MarkdownEditorCell::class)?.section?.unfold()
      }
      // Saved states are matched to cells by index. Entries beyond the current cell count are
      // skipped, and cells without a saved entry keep their current settings.
      state.cellStates.forEachIndexed { i, s ->
        i.takeIf { it < cellManager.cells.size }?.let { cellManager.cells[it] }?.let { cell ->
          s.outputs?.let {
            cell.outputs.scrollingEnabled.set(it.scrollingEnabled)
          }
          // zip stops at the shorter list. With 3 saved output sizes and 2 current outputs, only
          // the first 2 outputs get sizes.
          s.outputs?.items?.zip(cell.outputs.outputs.get())?.forEach { (o, out) ->
            out.size.set(EditorCellOutputSize(o.size, o.collapsed, o.maximized, o.resized))
          }
        }
      }
      state.position?.let {
        // A loaded editor restores the position at once; otherwise the restore waits until the
        // content component is first shown.
        if (AsyncEditorLoader.isEditorLoaded(editor)) {
          editor.notebookEditor.editorPositionKeeper.restorePosition(it.adjustPosition())
        }
        else {
          UiNotifyConnector.doWhenFirstShown(editor.contentComponent) {
            // The editor can be disposed before it is ever shown, so the deferred restore checks
            // again before touching it.
            if (editor.isDisposed) return@doWhenFirstShown
            editor.notebookEditor.editorPositionKeeper.restorePosition(it.adjustPosition())
          }
        }
      }

    }
    else textEditor.setState(state, exactState)
  }


  // Drops the viewport shift when it would scroll past the start of the next line.
  private fun NotebookPositionKeeper.Position.adjustPosition(): NotebookPositionKeeper.Position {
    val position = this
    // Only shifts larger than one line height in the negative direction are checked; smaller
    // shifts are returned unchanged.
    if (-position.viewportShift > editor.lineHeight) {
      val logicalPos = editor.offsetToLogicalPosition(position.topLeftCornerOffset)
      val visualPos = editor.logicalToVisualPosition(logicalPos)
      val linePoint = editor.visualPositionToXY(visualPos)
      val nextLinePoint = editor.visualPositionToXY(VisualPosition(visualPos.line + 1, visualPos.column))
      // With line height 20, shift -50, line y 100 and next line y 120, 100 + 50 = 150 exceeds
      // 120, so the shift is reset to 0 at the same offset. With shift -30, 130 also exceeds 120
      // and the shift is reset. The shift is kept only when the line y minus the shift is at or
      // before the next line's y.
      return if (linePoint.y - position.viewportShift > nextLinePoint.y)
        NotebookPositionKeeper.Position(position.topLeftCornerOffset, 0)
      else
        position
    }
    else {
      return position
    }
  }


  /**
   * Does nothing when no toolbar is attached to the editor.
   */
  fun showServerBalloon(@NlsContexts.DialogMessage text: String, balloonStyle: BalloonStyle = BalloonStyle.ERROR) {
    jupyterFileEditorToolbar?.notifyServerChooserBalloon(text, balloonStyle)
  }

  override fun isEditorLoaded(): Boolean = textEditor.isEditorLoaded
  override fun getEditor(): Editor = textEditor.editor
  override fun canNavigateTo(navigatable: Navigatable): Boolean = textEditor.canNavigateTo(navigatable)
  override fun navigateTo(navigatable: Navigatable) = textEditor.navigateTo(navigatable)

  override fun getPreferredFocusedComponent(): JComponent? = textEditor.preferredFocusedComponent

  @Nls(capitalization = Nls.Capitalization.Title)
  override fun getName(): String = textEditor.name

  override fun isValid(): Boolean = textEditor.isValid
  override fun addPropertyChangeListener(listener: PropertyChangeListener) = textEditor.addPropertyChangeListener(listener)
  override fun removePropertyChangeListener(listener: PropertyChangeListener) = textEditor.removePropertyChangeListener(listener)
  override fun <T : Any?> getUserData(key: Key<T>): T? = textEditor.getUserData(key)
  override fun <T : Any?> putUserData(key: Key<T>, value: T?) = textEditor.putUserData(key, value)
  /**
   * The text editor is also registered as a Disposer child of this wrapper in create.
   */
  override fun dispose() = textEditor.dispose()

  companion object {
    fun create(project: Project, notebookVirtualFile: BackedNotebookVirtualFile): JupyterFileEditor {
      // The editor is created for the underlying file of the backed notebook file, and its result
      // is cast to TextEditor.
      val editor = TextEditorProvider.getInstance().createEditor(project, notebookVirtualFile.file) as TextEditor
      val jupyterFileEditor = JupyterFileEditor(editor)
      // Makes the text editor's lifetime follow the wrapper: disposing the wrapper disposes it.
      Disposer.register(jupyterFileEditor, editor)
      // Customizers run after the wrapper exists, so each receives the finished JupyterFileEditor
      // together with the notebook file.
      JupyterEditorCustomizer.getEP().extensionList.forEach { ext -> ext.onEditorCreated(project, jupyterFileEditor, notebookVirtualFile) }
      // The cast assumes the created editor is an EditorImpl and throws ClassCastException
      // otherwise. Its disposable is handed to the notebook file through registryDispose.
      notebookVirtualFile.registryDispose((jupyterFileEditor.editor as EditorImpl).disposable)
      return jupyterFileEditor
    }
  }
}
