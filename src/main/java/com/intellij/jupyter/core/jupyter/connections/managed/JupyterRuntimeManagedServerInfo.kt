package com.intellij.jupyter.core.jupyter.connections.managed

import com.intellij.jupyter.core.jupyter.connections.settings.config.JupyterManagedServerConfig
import com.intellij.openapi.project.Project

/** What a server the IDE starts runs with: its config, the interpreter and the server's root folder. */
data class JupyterRuntimeManagedServerInfo(
  val project: Project,
  val config: JupyterManagedServerConfig,
  val pythonPath: String,
  val rootDirectory: String,
)
