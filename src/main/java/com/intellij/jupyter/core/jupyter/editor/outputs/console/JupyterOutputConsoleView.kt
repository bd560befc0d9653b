/*
 * Shows a notebook cell's text output in a console view built on the platform console for the
 * notebook's project, with subclasses supplying the text through setContent. The console editor is
 * created by the first getComponent call: doCreateConsoleEditor sets scrolling, the Escape
 * shortcut and a folding listener, and getComponent then removes the border, resets the scrollbar
 * cursors and adds the popup handler. When the editor's preferred height changes after folding,
 * the parent component is revalidated. installFilters loads filters in the background and adds
 * them on the EDT.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.console

import com.intellij.execution.filters.Filter
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.impl.ConsoleViewUtil
import com.intellij.jupyter.core.jupyter.editor.actions.JupyterOutputConsoleDefocusOnEscapeAction
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.utils.launchBackground
import com.intellij.notebooks.visualization.outputs.NotebookOutputDataKey
import com.intellij.notebooks.visualization.r.inlays.components.initOutputTextConsole
import com.intellij.openapi.actionSystem.IdeActions
import com.intellij.openapi.application.EDT
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.ex.FoldingListener
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.cancelOnDispose
import java.awt.Cursor
import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.JScrollBar
import javax.swing.ScrollPaneConstants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class JupyterOutputConsoleView<KeyT: NotebookOutputDataKey>(
  val notebookEditorImpl: EditorImpl,
  parentComponent: TextOutputComponentBase<KeyT>,
) : ConsoleViewImpl(notebookEditorImpl.project!!,
                    GlobalSearchScope.allScope(notebookEditorImpl.project!!),
                    true, false) {

  /**
   * Set to null in dispose, so a fold event that arrives after disposal skips the revalidate
   * because of the safe call.
   */
  var parentComponent: TextOutputComponentBase<KeyT>? = parentComponent
    private set

  override fun dispose() {
    parentComponent = null
    super.dispose()
  }

  override fun getComponent(): JComponent {
    // The editor is created by the first call of super.getComponent()
    val needToUpdateBorder = editor == null
    val component = super.getComponent()
    if (needToUpdateBorder) {
      // Drop the border
      (editor as? EditorImpl)?.let {
        it.scrollPane.border = BorderFactory.createEmptyBorder()
        customizeScrollBars(it)
        // Define popup
        it.installPopupHandler(JupyterOutputConsoleViewPopupHandler )
      }
    }
    return component
  }

  override fun doCreateConsoleEditor(): EditorEx {
    val consoleEditor = super.doCreateConsoleEditor() as EditorImpl
    consoleEditor.scrollPane.verticalScrollBarPolicy = ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED
    setupTextConsole(notebookEditorImpl, consoleEditor)
    // Uses the Escape shortcuts from the active keymap and binds them to the console editor's
    // component only.
    JupyterOutputConsoleDefocusOnEscapeAction(consoleEditor).registerCustomShortcutSet(KeymapUtil.getActiveKeymapShortcuts(IdeActions.ACTION_EDITOR_ESCAPE),
                                                                                       consoleEditor.component)
    return consoleEditor
  }

  abstract fun setContent(outputDataKey: KeyT)

  fun installFilters() {
    // The job is cancelled when this view is disposed, so filters are never added to a console
    // that is already disposed.
    launchBackground {
      val filters = loadFilterList()
      withContext(Dispatchers.EDT) {
        filters.forEach { addMessageFilter(it) }
      }
    }.cancelOnDispose(this)
  }

  protected open suspend fun loadFilterList(): List<Filter> =
    ConsoleViewUtil.computeConsoleFilters(project, this, GlobalSearchScope.allScope(project))


  private fun setupTextConsole(editor: EditorImpl, consoleEditor: EditorImpl) {
    consoleEditor.foldingModel.addListener(object : FoldingListener {
      // Keeps the last height that was seen, so only a real change causes a relayout: heights of
      // 120 then 120 give a single revalidate.
      var oldHeight = -1

      override fun onFoldProcessingEnd() {
        val newHeight = consoleEditor.getPreferredHeight()
        if (oldHeight != newHeight) {
          oldHeight = newHeight
          parentComponent?.revalidate()
        }
      }
    }, this)
    editor.initOutputTextConsole(consoleEditor, 5)
  }

  private fun customizeScrollBars(editor: EditorImpl) {
    val verticalScrollBar = editor.scrollPane.verticalScrollBar
    val horizontalScrollBar = editor.scrollPane.horizontalScrollBar
    verticalScrollBar.setScrollbarCursor()
    horizontalScrollBar.setScrollbarCursor()
  }

  private fun JScrollBar.setScrollbarCursor() {
    // An explicit cursor stops the scrollbar from showing the cursor of its parent editor.
    cursor = Cursor.getDefaultCursor()
  }
}
