/*
 * Reacts to a change of a notebook's active Jupyter server config by starting a background restore
 * of the editor's remote session. It acts only when the new config is a configured server with
 * automatic reconnection on and the editor has a session watch. Any other config, including null,
 * leaves the session alone.
 */
package com.intellij.jupyter.core.executor.kernel.session.restore

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.executor.kernel.session.restore.JupyterRestoreRemoteSessionWatch.Companion.restoreSessionWatch
import com.intellij.jupyter.core.jupyter.connections.settings.config.JupyterConfiguredServerConfig
import com.intellij.jupyter.core.jupyter.connections.settings.config.JupyterServerConfig
import com.intellij.jupyter.core.jupyter.connections.settings.listeners.JupyterConfigChangeListener
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.utils.launchBackground
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.Project

internal class JupyterRestoreSessionConfigListener : JupyterConfigChangeListener {
  override fun activeConfigChanged(
    project: Project,
    editor: Editor,
    notebookFile: BackedNotebookVirtualFile,
    newConfig: JupyterServerConfig?
  ) {
    if (newConfig !is JupyterConfiguredServerConfig) return
    if (!newConfig.reconnectAutomatically) return
    // The cast assumes the editor is an EditorImpl; any other Editor makes it throw
    // ClassCastException.
    val watch = (editor as EditorImpl).restoreSessionWatch
    if (watch == null) return
    launchBackground {
      watch.attemptSessionRestore()
    }
  }

}
