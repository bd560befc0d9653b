/*
 * Reacts to a change of a notebook's active server config by killing that notebook's current
 * execution, whatever the new config is, including null. The kill is handed to launchBackground
 * instead of running inline in the callback.
 */
package com.intellij.jupyter.core.jupyter.connections.settings.listeners

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.executor.JupyterExecutionManager
import com.intellij.jupyter.core.jupyter.connections.settings.config.JupyterServerConfig
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.utils.launchBackground
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project

class DefaultJupyterConfigChangeListener : JupyterConfigChangeListener {
  override fun activeConfigChanged(project: Project, editor: Editor, notebookFile: BackedNotebookVirtualFile, newConfig: JupyterServerConfig?) {
    launchBackground {
      JupyterExecutionManager.getInstance(project, notebookFile.file).killExecution()
    }
  }
}
