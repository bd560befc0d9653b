/*
 * Persists, per application, which server config each single notebook file uses, in a map from
 * file URL to config id. The platform saves it through getState and restores it through loadState,
 * and the synchronized methods read and change the same map.
 */
package com.intellij.jupyter.core.jupyter.connections.settings.state

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.openapi.vfs.VirtualFile

/**
 * The server config id chosen for single notebook files, keyed by file URL.
 */
@Service(Service.Level.APP)
@State(name = "JupyterVirtualFileConfigState", storages = [Storage("jupyter-file-settings.xml")])
class JupyterVirtualFileConfigState : PersistentStateComponent<JupyterVirtualFileConfigState> {
  var fileConfigs: MutableMap<String, String> = mutableMapOf()

  override fun getState(): JupyterVirtualFileConfigState = this

  override fun loadState(state: JupyterVirtualFileConfigState) {
    // The loaded map is copied into a mutable one, so later registerFileConfig and
    // removeFileConfig calls can change it.
    fileConfigs = state.fileConfigs.toMutableMap()
  }

  @Synchronized
  fun getFileConfig(file: VirtualFile): String? = fileConfigs[file.url]

  @Synchronized
  fun registerFileConfig(file: VirtualFile, configId: String) {
    fileConfigs[file.url] = configId
  }

  @Synchronized
  fun removeFileConfig(file: VirtualFile) {
    fileConfigs.remove(file.url)
  }

  /** Drops every file binding to [configId]. */
  @Synchronized
  fun clearConfig(configId: String) {
    // Removing through the values view drops every URL bound to configId, so several files using
    // one config are all cleared in one call.
    fileConfigs.values.removeAll { it == configId }
  }

  companion object {
    fun getInstance(): JupyterVirtualFileConfigState = service()
  }
}
