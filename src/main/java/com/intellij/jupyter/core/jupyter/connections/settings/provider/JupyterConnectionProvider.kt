/*
 * Gathers Jupyter server configs from every provider registered on an extension point and flattens
 * them into one list, ordered by provider.
 */
package com.intellij.jupyter.core.jupyter.connections.settings.provider

import com.intellij.jupyter.core.jupyter.connections.settings.config.JupyterServerConfig
import com.intellij.openapi.extensions.ExtensionPointName

interface JupyterConnectionProvider {
  fun getConfigs(): List<JupyterServerConfig>
  fun isSupported(serverConfig: JupyterServerConfig): Boolean

  companion object {
    private val EP_NAME = ExtensionPointName<JupyterConnectionProvider>("com.intellij.jupyter.core.connectionProvider")

    fun getConfigs(): List<JupyterServerConfig> {
      return EP_NAME.extensionList.flatMap { it.getConfigs() }
    }

    fun getProviders(): List<JupyterConnectionProvider> {
      return EP_NAME.extensionsIfPointIsRegistered
    }

    fun getConfigById(configId: String): JupyterServerConfig? {
      // The sequence stops at the first matching id, so later providers' getConfigs are not called
      // once a match is found. With duplicate ids the earliest provider wins, and null means no
      // provider offers that id.
      return getProviders().asSequence().flatMap { it.getConfigs() }.firstOrNull { it.id == configId }
    }
  }
}
