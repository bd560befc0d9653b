/*
 * Per-project workspace state that maps module file paths to server config ids. The platform saves
 * this object itself through getState and hands a loaded copy to loadState. The accessor methods
 * lock on the instance.
 */
package com.intellij.jupyter.core.jupyter.connections.settings.state

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.StoragePathMacros
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

/**
 * The server config id chosen for each module of a project, keyed by module file path.
 */
@Service(Service.Level.PROJECT)
@State(name = "JupyterModuleConfigState", storages = [Storage(StoragePathMacros.WORKSPACE_FILE)])
class JupyterModuleConfigState : PersistentStateComponent<JupyterModuleConfigState> {
  /**
   * Keys are module file paths and values are config ids.
   */
  var moduleConfigs: MutableMap<String, String> = mutableMapOf()

  override fun getState(): JupyterModuleConfigState = this

  override fun loadState(state: JupyterModuleConfigState) {
    // Copied into a new mutable map, so registrations made later do not change the loaded state
    // object.
    moduleConfigs = state.moduleConfigs.toMutableMap()
  }

  @Synchronized
  fun getModuleConfig(moduleFilePath: String): String? = moduleConfigs[moduleFilePath]

  @Synchronized
  fun registerModuleConfig(moduleFilePath: String, configId: String) {
    moduleConfigs[moduleFilePath] = configId
  }

  @Synchronized
  fun removeModuleConfig(moduleFilePath: String): String? = moduleConfigs.remove(moduleFilePath)

  /** Drops every module binding to [configId]. */
  @Synchronized
  fun clearConfig(configId: String) {
    // Removing through the values view deletes the matching keys: {a→x, b→y, c→x} cleared of "x"
    // leaves {b→y}.
    moduleConfigs.values.removeAll { it == configId }
  }

  companion object {
    /**
     * One instance per project, supplied by the project's service container.
     */
    fun getInstance(project: Project): JupyterModuleConfigState = project.service()
  }
}
