package com.intellij.jupyter.core.jupyter.editor.outputs

import com.intellij.jupyter.core.jupyter.editor.outputs.image.ImageComponentWrapper
import com.intellij.openapi.editor.impl.EditorImpl
import javax.swing.JComponent

/** Makes the component of an image output: the image fitted to the width of [editor]'s text area. */
internal object JupyterImageOutputComponentFactory {
  /**
   * The width is read through a lambda, so each call gets the viewport's current width rather than
   * the width at creation.
   */
  fun createComponent(editor: EditorImpl, output: JupyterImageOutputDataKey): JComponent =
    ImageComponentWrapper(output) { editor.scrollPane.viewport.width }
}
