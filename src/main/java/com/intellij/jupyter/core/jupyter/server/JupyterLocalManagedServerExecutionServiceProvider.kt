/*
 * Hands out one JupyterServerController per managed server info, creating it on the first request.
 */
package com.intellij.jupyter.core.jupyter.server

import com.intellij.jupyter.core.jupyter.connections.managed.JupyterRuntimeManagedServerInfo
import com.intellij.jupyter.core.jupyter.server.common.JupyterServerController
import com.intellij.openapi.util.Disposer
import java.util.concurrent.ConcurrentHashMap

/** One local server process per managed configuration, stopped with its project. */
class JupyterLocalManagedServerExecutionServiceProvider : JupyterManagedServerExecutionServiceProvider {
  private val controllers = ConcurrentHashMap<JupyterRuntimeManagedServerInfo, JupyterServerController>()

  override fun getManaged(managedServerConfiguration: JupyterRuntimeManagedServerInfo): JupyterServerController =
    controllers.computeIfAbsent(managedServerConfiguration) { info ->
      JupyterServerController(info).also {
        // Disposing the project disposes the controller, and that disposal removes it from the
        // map, so a later request for the same info builds a new one.
        Disposer.register(info.project, it)
        Disposer.register(it) { controllers.remove(info) }
      }
    }
}
