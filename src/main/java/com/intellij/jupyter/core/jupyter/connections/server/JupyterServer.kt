/*
 * Describes a shared, disposable Jupyter server connection. Implementers supply only the
 * connection parameters and client manager. Config, kernel list and default kernel are read
 * through from those two unless overridden.
 */
package com.intellij.jupyter.core.jupyter.connections.server

import com.intellij.jupyter.core.jupyter.connections.JupyterConnectionParameters
import com.intellij.jupyter.core.jupyter.connections.client.JupyterClientManager
import com.intellij.jupyter.core.jupyter.connections.settings.config.JupyterServerConfig
import com.intellij.jupyter.core.jupyter.nbformat.JupyterKernelSpec
import com.intellij.openapi.Disposable

public interface JupyterServer : Disposable.Default {
  public val connectionParameters: JupyterConnectionParameters

  /**
   * Null when the parameters carry no config; JupyterServers looks servers up by this config's
   * authority.
   */
  public val config: JupyterServerConfig?
    get() = connectionParameters.config

  public val client: JupyterClientManager

  public val kernels: List<JupyterKernelSpec>?
    get() = client.kernels

  public val defaultKernel: JupyterKernelSpec?
    get() = client.defaultKernel
}
