package com.intellij.jupyter.core.jupyter.editor.outputs.image

import com.intellij.jupyter.core.jupyter.JupyterBundle
import java.awt.BorderLayout
import javax.swing.JLabel
import javax.swing.JPanel

/** Shown instead of an image that could not be decoded. */
internal class ImageErrorPanel : JPanel(BorderLayout()) {
  init {
    // Transparent, so the output area's background shows around the message.
    isOpaque = false
    add(JLabel(JupyterBundle.message("notebook.image.output.error.text")), BorderLayout.CENTER)
  }
}
