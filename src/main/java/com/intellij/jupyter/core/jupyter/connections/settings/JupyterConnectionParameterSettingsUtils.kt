package com.intellij.jupyter.core.jupyter.connections.settings

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.jupyter.connections.settings.config.JupyterConfiguredServerConfig
import com.intellij.jupyter.core.jupyter.connections.settings.config.JupyterServerConfig
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/** The server settings that apply to a notebook file. */
object JupyterConnectionParameterSettingsUtils {
  /** The server configured for [virtualFile], or the default one; null for a file that is not a notebook. */
  fun getSettings(project: Project, virtualFile: VirtualFile): JupyterServerConfig? {
    // Any file that is not a backed notebook ends here, before the settings manager is asked.
    val notebookFile = BackedNotebookVirtualFile.takeIfBacked(virtualFile) ?: return null
    // The manager decides between the file's own config and the default one.
    return JupyterConnectionSettingsManager.getInstance().getConfigForVirtualFileOrDefault(notebookFile, project)
  }

  /** True when the notebook runs on a server that the user configured (not one the IDE starts). */
  fun isConfiguredServer(project: Project, virtualFile: VirtualFile): Boolean = getSettings(project, virtualFile) is JupyterConfiguredServerConfig
}
