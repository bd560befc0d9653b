// Stand-in for the host IDE's key-value settings (application and project level), kept in the settings store.
package com.intellij.ide.util

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap

@Service(Service.Level.APP, Service.Level.PROJECT)
@State(name = "PropertiesComponent", storages = [Storage("other.xml")])
class PropertiesComponent : PersistentStateComponent<PropertiesComponent> {
  var values: MutableMap<String, String> = ConcurrentHashMap()

  fun setValue(name: String, value: String?) {
    if (value == null) values.remove(name) else values[name] = value
  }

  fun setValue(name: String, value: Boolean) = setValue(name, value.toString())

  fun getBoolean(name: String, defaultValue: Boolean = false): Boolean = values[name]?.toBoolean() ?: defaultValue

  override fun getState(): PropertiesComponent = this

  override fun loadState(state: PropertiesComponent) {
    values = ConcurrentHashMap(state.values)
  }

  companion object {
    @JvmStatic fun getInstance(): PropertiesComponent = ApplicationManager.getApplication().getService(PropertiesComponent::class.java)

    @JvmStatic fun getInstance(project: Project): PropertiesComponent = project.getService(PropertiesComponent::class.java)
  }
}
