package com.intellij.jupyter.core.jupyter.connections.settings.listeners

import com.intellij.jupyter.core.jupyter.connections.settings.config.JupyterServerConfig

/**
 * Narrows connection events to non-local servers; events that involve only local configs return
 * early and never reach remoteChanged.
 */
interface JupyterRemoteServersSettingsListener : JupyterConnectionSettingsListener {
  override fun connectionAdded(config: JupyterServerConfig) {
    remoteChanged(null, config.takeIf { !it.isLocal } ?: return)
  }

  override fun connectionRemoved(config: JupyterServerConfig) {
    remoteChanged(config.takeIf { !it.isLocal } ?: return, null)
  }

  override fun connectionUpdated(old: JupyterServerConfig, new: JupyterServerConfig) {
    if (old.isLocal && new.isLocal) return
    // A local config is passed as null, so a local-to-remote change looks like an addition and a
    // remote-to-local change like a removal.
    remoteChanged(old.takeIf { !it.isLocal },
                  new.takeIf { !it.isLocal })
  }

  fun remoteChanged(old: JupyterServerConfig?, new: JupyterServerConfig?)
}
