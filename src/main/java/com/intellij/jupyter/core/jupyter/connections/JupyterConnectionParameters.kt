package com.intellij.jupyter.core.jupyter.connections

import com.intellij.jupyter.core.jupyter.connections.managed.JupyterRuntimeManagedServerInfo
import com.intellij.jupyter.core.jupyter.connections.runtime.JupyterHttpParams
import com.intellij.jupyter.core.jupyter.connections.settings.config.JupyterServerConfig

/**
 * Everything needed to reach one Jupyter server; equal parameters share one server. [config] and
 * [managedServerInfo] are set only for a server the IDE started itself.
 */
data class JupyterConnectionParameters internal constructor(
  val configId: String,
  internal val httpParams: JupyterHttpParams,
  val config: JupyterServerConfig? = null,
  val managedServerInfo: JupyterRuntimeManagedServerInfo? = null,
)
