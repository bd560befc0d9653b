// Stand-in for the notebook platform's output component factory extension point, so that the plug-in runs outside the IDE.
package com.intellij.notebooks.visualization.outputs

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.extensions.ExtensionPointName
import javax.swing.JComponent

/** Makes the component that shows an output in a cell; what the component needs released goes under [parent]. */
interface NotebookOutputComponentFactory {
  /** The component for [key], or null when this factory does not show that kind of output. */
  fun createComponent(editor: EditorImpl, key: NotebookOutputDataKey, parent: Disposable): JComponent?

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<NotebookOutputComponentFactory> = ExtensionPointName("com.intellij.notebooks.outputComponentFactory")

    /** The first factory's component for [key]. */
    fun create(editor: EditorImpl, key: NotebookOutputDataKey, parent: Disposable): JComponent? =
      EP_NAME.extensionList.firstNotNullOfOrNull { it.createComponent(editor, key, parent) }
  }
}
