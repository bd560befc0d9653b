/*
 * Represents the IDE-managed local Jupyter server as a connection config and looks up its live
 * connection parameters. getConnectionParameters maps a notebook file to its module and gets that
 * module's managed server configuration. It then asks the execution service for the matching
 * managed server and returns parameters only once that server has reached the started state.
 */
package com.intellij.jupyter.core.jupyter.connections.settings.config

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.jupyter.JupyterBundle
import com.intellij.jupyter.core.jupyter.connections.JupyterConnectionParameters
import com.intellij.jupyter.core.jupyter.connections.managed.state.JupyterServerStarted
import com.intellij.jupyter.core.jupyter.server.JupyterManagedServerConfigurationProvider
import com.intellij.jupyter.core.jupyter.server.JupyterManagedServerExecutionServiceProvider
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import org.jetbrains.annotations.Nls
import java.util.UUID

data class JupyterManagedServerConfig(override val id: String, override val name: String,
                                      val pythonExecutionMode: JupyterPythonExecutionMode = JupyterPythonExecutionMode.AUTO,
                                      val argv: String = DEFAULT_ARGV, val environmentVariables: Map<String, String> = emptyMap(),
                                      val password: String = "") : JupyterServerConfig {
  /**
   * Always local, whatever the constructor arguments.
   */
  override val isLocal: Boolean
    get() = true

  companion object {
    val CONNECTION_NAME: @Nls String = JupyterBundle.message("jupyter.connection.name.managed")

    /**
     * Depends on CONNECTION_NAME being set above it, since companion properties are set in the
     * order they are written; DEFAULT_ARGV is a compile-time constant, so its later position does
     * not matter.
     */
    val DEFAULT: JupyterManagedServerConfig = JupyterManagedServerConfig("managed", CONNECTION_NAME, argv = DEFAULT_ARGV)

    fun new(name: String = CONNECTION_NAME): JupyterManagedServerConfig {
      // Each call gets a fresh random id, so two configs with the same name still differ as data
      // class values.
      val id: String = UUID.randomUUID().toString()
      return JupyterManagedServerConfig(id, name)
    }

    const val DEFAULT_ARGV: String = "--no-browser --allow-root"
  }

  override fun getConnectionParameters(project: Project, notebookVirtualFile: BackedNotebookVirtualFile?): JupyterConnectionParameters? {
    if (notebookVirtualFile == null) return null
    val module = ModuleUtilCore.findModuleForFile(notebookVirtualFile.file, project) ?: return null
    return getManagedServerEffectiveConnectionParameters(module, notebookVirtualFile)
  }

  private fun getManagedServerEffectiveConnectionParameters(module: Module, virtualFile: BackedNotebookVirtualFile? = null): JupyterConnectionParameters? {
    val moduleConfig = JupyterManagedServerConfigurationProvider.getJupyterManagedServerConfiguration(module, virtualFile)
    val managedServer = JupyterManagedServerExecutionServiceProvider.getInstance()?.getManaged(moduleConfig)
    val serverState = managedServer?.state
    // Null unless the state is JupyterServerStarted; a missing service instance or managed server
    // also gives null.
    return (serverState as? JupyterServerStarted)?.connectionParameters
  }
}
