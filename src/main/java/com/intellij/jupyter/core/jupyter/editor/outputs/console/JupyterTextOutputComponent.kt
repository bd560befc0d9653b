/*
 * Puts an output console in the panel's center and fills it from the key. A text key's lines go in
 * as stdout or stderr according to its type, and an error key's traceback always goes in as
 * stderr. The component is added first, then filters are installed, then the content is written.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.console

import com.intellij.execution.process.ProcessOutputType
import com.intellij.jupyter.core.jupyter.editor.outputs.JupyterErrorOutputDataKey
import com.intellij.jupyter.core.jupyter.editor.outputs.JupyterTextOutputDataKey
import com.intellij.jupyter.core.jupyter.editor.outputs.util.setContent
import com.intellij.notebooks.visualization.outputs.NotebookOutputDataKey
import com.intellij.openapi.editor.impl.EditorImpl
import java.awt.BorderLayout

/** A text output (on stdout or stderr) or an error output (its traceback, on stderr) in an output console. */
class JupyterTextOutputComponent(editor: EditorImpl, key: NotebookOutputDataKey) : TextOutputComponentBase<NotebookOutputDataKey>() {
  /**
   * The console is built with this panel as its second argument.
   */
  val console: JupyterOutputConsoleView<NotebookOutputDataKey> = object : JupyterOutputConsoleView<NotebookOutputDataKey>(editor, this) {
    // Any other kind of key leaves the console empty.
    override fun setContent(outputDataKey: NotebookOutputDataKey) = when (outputDataKey) {
      is JupyterTextOutputDataKey ->
        setContent(outputDataKey.lines, if (outputDataKey.type == JupyterTextOutputDataKey.OutputType.STDERR) ProcessOutputType.STDERR else ProcessOutputType.STDOUT)
      is JupyterErrorOutputDataKey -> setContent(outputDataKey.traceback, ProcessOutputType.STDERR)
      else -> Unit
    }
  }

  init {
    add(console.getComponent(), BorderLayout.CENTER)
    console.installFilters()
    console.setContent(key)
  }
}
