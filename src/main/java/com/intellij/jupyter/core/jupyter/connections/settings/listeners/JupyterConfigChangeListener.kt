/*
 * Declares the message bus topic and callback for a change of the server config selected for one
 * notebook editor; newConfig is nullable, so subscribers must handle a cleared selection.
 */
package com.intellij.jupyter.core.jupyter.connections.settings.listeners

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.jupyter.connections.settings.config.JupyterServerConfig
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.util.messages.Topic
import java.util.EventListener

interface JupyterConfigChangeListener : EventListener {
  fun activeConfigChanged(project: Project, editor: Editor, notebookFile: BackedNotebookVirtualFile, newConfig: JupyterServerConfig?)

  companion object {
    // Named after the interface's canonical class name.
    val JUPYTER_SELECTED_CONFIG_CHANGE_TOPIC: Topic<JupyterConfigChangeListener> = Topic.create(
      JupyterConfigChangeListener::class.java.canonicalName,
      JupyterConfigChangeListener::class.java)
  }
}
