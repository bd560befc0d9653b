// Stand-in for the host IDE's console view, so that the plug-in runs outside the IDE: keeps the printed text with its content types.
package com.intellij.execution.impl

import com.intellij.execution.filters.Filter
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.psi.search.GlobalSearchScope
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

/**
 * Printed text waits until [flushDeferredText]; then "\r" clears the current line (or, on an empty line, goes
 * back over the previous line break and clears that line) and "\b" erases one character, as a terminal does.
 */
open class ConsoleViewImpl(
  val project: Project,
  searchScope: GlobalSearchScope,
  isViewer: Boolean,
  usePredefinedMessageFilter: Boolean,
) : JPanel(BorderLayout()), Disposable {
  var editor: EditorEx? = null
    private set
  val filters: MutableList<Filter> = mutableListOf()
  /** Every chunk printed, in order, with its content type. */
  val printed: MutableList<Pair<String, ConsoleViewContentType>> = mutableListOf()
  private val deferred = StringBuilder()
  private val shown = StringBuilder()
  var scrolledTo: Int = -1
    private set

  /** The console's text after the deferred text is flushed. */
  val text: String get() = shown.toString()

  open fun getComponent(): JComponent {
    if (editor == null) {
      val created = doCreateConsoleEditor()
      editor = created
      add(created.component, BorderLayout.CENTER)
      show(created)
    }
    return this
  }

  protected open fun doCreateConsoleEditor(): EditorEx =
    EditorFactory.getInstance().createViewer(Document(""), project) as EditorEx

  /**
   * Filters are only stored here and never run on the text; the host's console applies them to
   * printed lines.
   */
  fun addMessageFilter(filter: Filter) {
    filters += filter
  }

  /**
   * Nothing shows until flushDeferredText is called; the host's console also flushes on a timer.
   */
  fun print(text: String, contentType: ConsoleViewContentType) {
    printed += text to contentType
    deferred.append(text)
  }

  fun flushDeferredText() {
    for (c in deferred) {
      when (c) {
        '\b' -> if (shown.isNotEmpty() && shown.last() != '\n') shown.setLength(shown.length - 1)
        '\r' -> {
          var lineStart = shown.lastIndexOf("\n") + 1
          if (lineStart == shown.length && lineStart > 0) lineStart = shown.lastIndexOf("\n", lineStart - 2) + 1
          shown.setLength(lineStart)
        }
        else -> shown.append(c)
      }
    }
    deferred.setLength(0)
    editor?.let { show(it) }
  }

  /** The console's editor shows the text; only the console writes its document. */
  private fun show(editor: EditorEx) {
    ApplicationManager.getApplication().runWriteAction(Runnable { editor.document.setText(shown) })
  }

  fun clear() {
    printed.clear()
    deferred.setLength(0)
    shown.setLength(0)
    editor?.let { show(it) }
  }

  fun scrollTo(offset: Int) {
    scrolledTo = offset
  }

  override fun dispose() {
    editor?.let { EditorFactory.getInstance().releaseEditor(it) }
  }
}
