/*
 * A list renderer for choosing a kernel, built on the default Swing list renderer.
 */
package com.intellij.jupyter.core.jupyter.connections.execution.notebook

import com.intellij.jupyter.core.jupyter.nbformat.JupyterKernelSpec
import java.awt.Component
import javax.swing.DefaultListCellRenderer
import javax.swing.JList
import javax.swing.ListCellRenderer

/** Shows a kernel by its display name. */
internal fun kernelCellRenderer(): ListCellRenderer<Any?> = object : DefaultListCellRenderer() {
  // A spec whose displayName is null is passed as itself, so the default renderer shows its
  // toString(). Values that are not specs, including null, pass through unchanged.
  override fun getListCellRendererComponent(list: JList<*>?, value: Any?, index: Int, isSelected: Boolean, cellHasFocus: Boolean): Component =
    super.getListCellRendererComponent(list, (value as? JupyterKernelSpec)?.displayName ?: value, index, isSelected, cellHasFocus)
}
