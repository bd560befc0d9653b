/*
 * Common contract for Jupyter server connection configs: identity, display name, locality, and
 * per-notebook connection parameters, which an implementation may return as null when they are not
 * available.
 */
package com.intellij.jupyter.core.jupyter.connections.settings.config

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.jupyter.connections.JupyterConnectionParameters
import com.intellij.openapi.project.Project
import org.jetbrains.annotations.Nls

interface JupyterServerConfig {
  val id: String
  val name: String

  val authority: @Nls String get() = name

  val isLocal: Boolean

  fun getConnectionParameters(project: Project, notebookVirtualFile: BackedNotebookVirtualFile?): JupyterConnectionParameters?
}
