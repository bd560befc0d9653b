/*
 * Creates a JupyterServer for a set of connection parameters as an anonymous object that owns its
 * client manager.
 */
package com.intellij.jupyter.core.jupyter.connections.server

import com.intellij.jupyter.core.jupyter.connections.JupyterConnectionParameters
import com.intellij.jupyter.core.jupyter.connections.client.JupyterClientManager
import com.intellij.jupyter.core.jupyter.connections.settings.JupyterConnectionSettingsManager
import com.intellij.jupyter.core.jupyter.connections.settings.config.JupyterServerConfig
import com.intellij.openapi.util.Disposer

internal object JupyterServersFactory {
  fun create(connectionParameters: JupyterConnectionParameters): JupyterServer = object : JupyterServer {
    override val connectionParameters: JupyterConnectionParameters = connectionParameters
    // Read again on every access: the config carried by the parameters if there is one, otherwise
    // the config looked up by configId in the settings manager, so later changes to settings show
    // through.
    override val config: JupyterServerConfig?
      get() = connectionParameters.config ?: JupyterConnectionSettingsManager.getInstance().getConfig(connectionParameters.configId)
    // Registered as a child disposable of the server, so it is disposed together with the server.
    override val client: JupyterClientManager = JupyterClientManager(connectionParameters).also { Disposer.register(this, it) }
  }
}
