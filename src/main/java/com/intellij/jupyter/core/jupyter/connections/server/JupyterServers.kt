/*
 * Keeps one JupyterServer per set of connection parameters for the whole application. Each server
 * is created on first request and registered for disposal under this service. Notebook lookups
 * first resolve the file's config, or the default, into connection parameters, then consult the
 * cache. A settings listener evicts and disposes the servers tied to a removed or updated config,
 * so the next request builds a fresh one. Map changes happen under one lock, and disposal runs
 * after the lock is released.
 */
package com.intellij.jupyter.core.jupyter.connections.server

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.jupyter.connections.JupyterConnectionParameters
import com.intellij.jupyter.core.jupyter.connections.settings.JupyterConnectionSettingsManager
import com.intellij.jupyter.core.jupyter.connections.settings.config.JupyterServerConfig
import com.intellij.jupyter.core.jupyter.connections.settings.listeners.JupyterConnectionSettingsListener
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import org.jetbrains.annotations.VisibleForTesting
import java.util.concurrent.ConcurrentHashMap

/**
 * Caches Jupyter servers by connection parameters and disposes them when their configs are removed or updated.
 */
@Service(Service.Level.APP)
public class JupyterServers : Disposable {
  public companion object {
    public fun getInstance(): JupyterServers = service<JupyterServers>()
  }

  /**
   * Guards each check-then-act step on servers, so two callers cannot each create a server for the
   * same parameters.
   */
  private val syncObj: Any = Object()
  private val servers = ConcurrentHashMap<JupyterConnectionParameters, JupyterServer>()
  public val handler: JupyterConnectionSettingsListener = object : JupyterConnectionSettingsListener {
    override fun connectionRemoved(config: JupyterServerConfig) {
      removeServer(config = config)
    }

    override fun connectionUpdated(old: JupyterServerConfig, new: JupyterServerConfig) {
      // Only servers keyed to the old config's id are evicted; one for the new config is built
      // lazily on the next request.
      removeServer(config = old)
    }
  }

  init {
    // connect(this) ties the subscription to this service, so it ends when the service is
    // disposed.
    ApplicationManager.getApplication().messageBus.connect(this).subscribe(JupyterConnectionSettingsListener.JUPYTER_CONFIGS_TOPIC, handler)
  }

  override fun dispose() {
    // Only empties the map; the servers are Disposer children of this service and are disposed
    // through that registration.
    servers.clear()
  }

  public fun getCachedServer(project: Project, notebookFile: BackedNotebookVirtualFile): JupyterServer? {
    return synchronized(syncObj) {
      // Null when the resolved config yields no connection parameters for this file.
      val params = getConnectionParameters(project, notebookFile) ?: return@synchronized null
      getCachedServer(params)
    }
  }

  public fun getOrCreateServer(project: Project, notebookFile: BackedNotebookVirtualFile): JupyterServer? {
    return synchronized(syncObj) {
      val params = getConnectionParameters(project, notebookFile) ?: return@synchronized null
      getOrCreateServer(params)
    }
  }

  public fun getCachedServer(connectionParameters: JupyterConnectionParameters): JupyterServer? {
    return synchronized(syncObj) { servers[connectionParameters] }
  }

  public fun getCachedServer(authority: String): JupyterServer? {
    return synchronized(syncObj) {
      // Linear scan where servers without a config never match; with several matches, the first in
      // map iteration order wins.
      servers.values.find { it.config?.authority == authority }
    }
  }

  public fun getOrCreateServer(connectionParameters: JupyterConnectionParameters): JupyterServer {
    return synchronized(syncObj) {
      servers.getOrPut(connectionParameters) {
        val newInstance = JupyterServersFactory.create(connectionParameters)
        // Parents the server to this service, so it is disposed with the service unless it was
        // removed and disposed earlier.
        Disposer.register(this, newInstance)
        newInstance
      }
    }
  }

  @VisibleForTesting
  public fun reset() {
    val toRemove = servers.toList()
    synchronized(syncObj) {
      toRemove.forEach { (parameters, _) ->
        servers.remove(parameters)
      }
    }
    // Disposal runs after the lock is released, so server cleanup never executes while syncObj is
    // held.
    toRemove.forEach { (_, server) ->
      Disposer.dispose(server)
    }
  }

  private fun removeServer(config: JupyterServerConfig) {
    val removed = synchronized(syncObj) {
      // Several parameter keys may carry the same configId, so every matching entry is removed.
      val found = servers.keys.filter { it.configId == config.id }
      found.mapNotNull { servers.remove(it) }
    }
    // Removed servers are disposed outside the lock, as in reset.
    removed.forEach { Disposer.dispose(it) }
  }

  /**
   * The chosen config builds the parameters and may return null, which the callers pass on as a
   * null server.
   */
  private fun getConnectionParameters(project: Project, notebookVirtualFile: BackedNotebookVirtualFile): JupyterConnectionParameters? {
    return JupyterConnectionSettingsManager.getInstance()
      .getConfigForVirtualFileOrDefault(notebookVirtualFile, project).getConnectionParameters(project, notebookVirtualFile)
  }
}
