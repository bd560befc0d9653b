/*
 * Defines the message bus topic for additions, removals and updates of saved server configs; each
 * callback has an empty default body, so subscribers override only the events they need.
 */
package com.intellij.jupyter.core.jupyter.connections.settings.listeners

import com.intellij.jupyter.core.jupyter.connections.settings.config.JupyterServerConfig
import com.intellij.util.messages.Topic
import java.util.EventListener

interface JupyterConnectionSettingsListener : EventListener {
  fun connectionAdded(config: JupyterServerConfig) {}
  fun connectionRemoved(config: JupyterServerConfig) {}
  fun connectionUpdated(old: JupyterServerConfig, new: JupyterServerConfig) {}

  companion object {
    val JUPYTER_CONFIGS_TOPIC: Topic<JupyterConnectionSettingsListener> = Topic.create(JupyterConnectionSettingsListener::class.java.canonicalName, JupyterConnectionSettingsListener::class.java)
  }
}
