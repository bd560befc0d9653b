/*
 * A modal dialog that lets the user pick one of the given kernel specs from a combo box,
 * preselecting the first; the combo box writes each choice into an atomic property, which
 * selectedKernel reads.
 */
package com.intellij.jupyter.core.jupyter.connections.execution.notebook

import com.intellij.jupyter.core.jupyter.JupyterRemoteBundle
import com.intellij.jupyter.core.jupyter.nbformat.JupyterKernelSpec
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.panel
import javax.swing.JComponent

/**
 * kernels must not be empty, since first() throws on an empty list.
 */
class JupyterKernelChooser(project: Project, val kernels: List<JupyterKernelSpec>) : DialogWrapper(project) {
  // Must be initialized before init(), which builds the center panel bound to it
  private val selectedKernelProperty = AtomicProperty(kernels.first())

  init {
    title = JupyterRemoteBundle.message("change.jupyter.kernel.dialog.choose.title")
    init()
  }

  val selectedKernel: JupyterKernelSpec get() = selectedKernelProperty.get()

  override fun createCenterPanel(): JComponent = panel {
    row(JupyterRemoteBundle.message("change.jupyter.kernel.dialog.choose.label")) {
      comboBox(kernels, kernelCellRenderer()).bindItem(selectedKernelProperty)
    }
  }
}
