/*
 * Persists Jupyter server configs for the whole application as serialized strings keyed by config
 * id, with one map for managed servers and one for configured remote servers. The platform saves
 * through getState, which returns this instance, and restores through loadState, which copies the
 * loaded fields back in. Adding a managed config also writes its password to the secret store.
 * Configured configs are read and added only when JupyterLicence reports a paid version.
 */
package com.intellij.jupyter.core.jupyter.connections.settings.state

import com.intellij.jupyter.core.jupyter.connections.settings.config.JupyterConfiguredServerConfig
import com.intellij.jupyter.core.jupyter.connections.settings.config.JupyterManagedServerConfig
import com.intellij.jupyter.core.premium.JupyterLicence
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.util.xmlb.XmlSerializerUtil

@Service(Service.Level.APP)
@State(name = "JupyterServerConfigStorage2",
       storages = [Storage(value = "jupyter-settings-v2.xml", roamingType = RoamingType.DISABLED)])
class JupyterServerConfigState : PersistentStateComponent<JupyterServerConfigState> {
  var managedConfigs: MutableMap<String, String> = mutableMapOf()
  var remoteConfigs: MutableMap<String, String> = mutableMapOf()
  /**
   * Persisted alongside the maps but not read by any method in this class.
   */
  var isMigrated: Boolean = false

  override fun getState(): JupyterServerConfigState {
    return this
  }

  override fun loadState(state: JupyterServerConfigState) {
    // Copies the loaded fields onto this instance instead of replacing the service object that
    // callers hold.
    XmlSerializerUtil.copyBean(state, this)
  }

  fun getAllManaged(): List<JupyterManagedServerConfig> {
    // Deserializes every stored string on each call. Edits to the returned objects are not
    // persisted unless they are passed back to addManaged.
    return managedConfigs.values.map { JupyterServerSerializer.deserializeManaged(it) }
  }

  fun getManagedSize(): Int {
    return managedConfigs.size
  }

  fun addManaged(config: JupyterManagedServerConfig) {
    // Reusing an id replaces the stored entry. The password is also written to PasswordSafe.
    managedConfigs[config.id] = JupyterServerSerializer.serializeManaged(config)
    JupyterServerSecretState.saveManagedSettings(config)
  }

  fun removeManaged(config: JupyterManagedServerConfig) {
    // Only the map entry is dropped here, and nothing in the secret store is touched.
    managedConfigs.remove(config.id)
  }

  fun getAllConfigured(): List<JupyterConfiguredServerConfig> {
    // Entries already stored stay in the map but are hidden while the version is not paid.
    if (!JupyterLicence.isPaidVersion()) return listOf()
    return remoteConfigs.values.map { JupyterServerSerializer.deserializeConfigured(it) }
  }

  fun addConfigured(config: JupyterConfiguredServerConfig) {
    // Without a paid licence the add is silently ignored, while removeConfigured has no licence
    // check.
    if (!JupyterLicence.isPaidVersion()) return
    remoteConfigs[config.id] = JupyterServerSerializer.serializeConfigured(config)
  }

  fun removeConfigured(config: JupyterConfiguredServerConfig) {
    remoteConfigs.remove(config.id)
  }

  companion object {
    fun getInstance(): JupyterServerConfigState {
      return ApplicationManager.getApplication().service()
    }
  }
}
