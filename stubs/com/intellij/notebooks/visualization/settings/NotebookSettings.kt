// Stand-in for the notebook platform's editor settings, so that the plug-in runs outside the IDE: a persistent application service.
package com.intellij.notebooks.visualization.settings

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.util.xmlb.XmlSerializerUtil

@State(name = "NotebookSettings", storages = [Storage("notebook-settings.xml")])
class NotebookSettings : PersistentStateComponent<NotebookSettings> {
  var maxOutputHeight: Int = 500
  var showToolbarForSelectedCell: Boolean = false
  var cellToolbarStickyVisible: Boolean = true

  override fun getState(): NotebookSettings = this

  override fun loadState(state: NotebookSettings) = XmlSerializerUtil.copyBean(state, this)

  companion object {
    @JvmStatic
    fun getInstance(): NotebookSettings = service()
  }
}
