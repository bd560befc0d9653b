package com.intellij.jupyter.core.editor.settings

import com.intellij.util.messages.Topic

/** Application-bus topic published by [JupyterSettings.settingsChanged]. */
val JUPYTER_SETTINGS_TOPIC: Topic<JupyterSettingsChangeListener> =
  Topic.create("Jupyter settings changed", JupyterSettingsChangeListener::class.java)

/** Told of each applied settings change with snapshots from before and after. */
fun interface JupyterSettingsChangeListener {
  // before and after are separate snapshots, so a listener can react only to the fields that
  // changed.
  fun settingsChanged(before: JupyterSettings, after: JupyterSettings)
}
