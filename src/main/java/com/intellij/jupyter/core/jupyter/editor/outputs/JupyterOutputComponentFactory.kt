package com.intellij.jupyter.core.jupyter.editor.outputs

import com.intellij.jupyter.core.jupyter.editor.outputs.console.JupyterTextOutputComponent
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.JupyterWebViewer
import com.intellij.notebooks.visualization.outputs.NotebookOutputComponentFactory
import com.intellij.notebooks.visualization.outputs.NotebookOutputDataKey
import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.util.Disposer
import javax.swing.JComponent
import javax.swing.JTextArea

/**
 * The components of the keys that [JupyterOutputDataKeyExtractor] makes: text and errors in an output console, images
 * fitted to the editor, web outputs through the editor's [JupyterWebViewer], markdown and JSON as their text.
 */
internal class JupyterOutputComponentFactory : NotebookOutputComponentFactory {
  /**
   * Consoles and web components are registered with parent, so they are disposed with the output.
   * Markdown is shown raw and JSON pretty-printed, both in read-only text areas. Unlisted key
   * kinds give null, and so do web keys when the editor has no JupyterWebViewer or it makes no
   * component.
   */
  override fun createComponent(editor: EditorImpl, key: NotebookOutputDataKey, parent: Disposable): JComponent? = when (key) {
    is JupyterTextOutputDataKey, is JupyterErrorOutputDataKey -> JupyterTextOutputComponent(editor, key).also { Disposer.register(parent, it.console) }
    is JupyterImageOutputDataKey -> JupyterImageOutputComponentFactory.createComponent(editor, key)
    is JupyterBrowserOutputDataKey -> JupyterWebViewer.get(editor)?.createComponent(key.info)?.let { (component, disposable) ->
      Disposer.register(parent, disposable)
      component
    }
    is JupyterMarkdownOutputDataKey -> JTextArea(key.text).apply { isEditable = false }
    is JupyterJsonDataKey -> JTextArea(key.json.toPrettyString()).apply { isEditable = false }
    else -> null
  }
}
