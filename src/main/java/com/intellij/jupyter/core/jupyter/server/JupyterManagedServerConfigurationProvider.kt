package com.intellij.jupyter.core.jupyter.server

import com.intellij.execution.configurations.HostPythonInterpreter
import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.jupyter.connections.managed.JupyterRuntimeManagedServerInfo
import com.intellij.jupyter.core.jupyter.connections.settings.JupyterConnectionSettingsManager
import com.intellij.jupyter.core.jupyter.connections.settings.config.JupyterManagedServerConfig
import com.intellij.openapi.module.Module

/** The managed server a module's notebooks run on (the notebook's chosen managed config, else the default): the interpreter the host reports, rooted at the module's folder. */
object JupyterManagedServerConfigurationProvider {
  fun getJupyterManagedServerConfiguration(module: Module, virtualFile: BackedNotebookVirtualFile?): JupyterRuntimeManagedServerInfo {
    // Falls back to the notebook's folder, then to the IDE process's working directory.
    val root = module.contentRoot ?: virtualFile?.file?.parent?.path ?: System.getProperty("user.dir")
    // A config for this notebook that is not a managed one counts as none, so the default managed
    // config is used.
    val config = JupyterConnectionSettingsManager.getInstance().getConfigForVirtualFileOrDefault(virtualFile, module.project) as? JupyterManagedServerConfig
    return JupyterRuntimeManagedServerInfo(module.project, config ?: JupyterManagedServerConfig.DEFAULT, HostPythonInterpreter.path, root)
  }
}
