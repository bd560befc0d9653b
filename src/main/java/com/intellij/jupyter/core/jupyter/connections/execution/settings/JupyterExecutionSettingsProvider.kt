package com.intellij.jupyter.core.jupyter.connections.execution.settings

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

/** How the cells of a notebook run; [stopExecutionsOnFailure] cancels the queued cells after a failing one. */
data class JupyterExecutionSettings(val stopExecutionsOnFailure: Boolean = true)

/** Gives the execution settings of the notebooks it applies to; the first that applies wins. */
interface JupyterExecutionSettingsProvider {
  /**
   * Return null for a file this provider does not handle, so the next provider is asked.
   */
  fun getSettings(project: Project, file: BackedNotebookVirtualFile): JupyterExecutionSettings?

  companion object {
    // Providers are asked in extension list order.
    val EP_NAME: ExtensionPointName<JupyterExecutionSettingsProvider> = ExtensionPointName.create("com.intellij.jupyter.core.executionSettingsProvider")

    /** Without a provider for the file, a failing cell stops the cells queued after it, as in Jupyter. */
    fun getSettings(project: Project, file: BackedNotebookVirtualFile): JupyterExecutionSettings =
      EP_NAME.extensionList.firstNotNullOfOrNull { it.getSettings(project, file) } ?: JupyterExecutionSettings()
  }
}
