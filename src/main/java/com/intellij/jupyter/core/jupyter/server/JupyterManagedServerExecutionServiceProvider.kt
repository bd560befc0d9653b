/*
 * Finds a provider of server controllers for managed Jupyter servers through an extension point,
 * and uses only the first registered extension.
 */
package com.intellij.jupyter.core.jupyter.server

import com.intellij.jupyter.core.jupyter.connections.managed.JupyterRuntimeManagedServerInfo
import com.intellij.jupyter.core.jupyter.server.common.JupyterServerController
import com.intellij.openapi.extensions.ExtensionPointName

interface JupyterManagedServerExecutionServiceProvider {
  fun getManaged(managedServerConfiguration: JupyterRuntimeManagedServerInfo): JupyterServerController?

  companion object {
    val EP: ExtensionPointName<JupyterManagedServerExecutionServiceProvider> = ExtensionPointName.create("com.intellij.jupyter.core.jupyterManagedServerExecutionServiceProvider")

    // Returns null when no extension is registered; otherwise returns the first entry of the
    // extension list.
    @JvmStatic
    fun getInstance() = EP.extensionList.firstOrNull()
  }
}
