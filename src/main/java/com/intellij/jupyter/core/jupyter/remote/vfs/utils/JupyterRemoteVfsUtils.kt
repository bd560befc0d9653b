package com.intellij.jupyter.core.jupyter.remote.vfs.utils

import com.intellij.jupyter.core.jupyter.connections.filecontentsapi.FileContentsApi
import com.intellij.jupyter.core.jupyter.connections.settings.JupyterConnectionSettingsManager
import com.intellij.jupyter.core.jupyter.connections.settings.config.JupyterServerConfig
import com.intellij.jupyter.core.jupyter.remote.vfs.JupyterRemoteFileSystem
import com.intellij.notebooks.core.remote.JupyterRemotePath

/** The contents API of the server holding [remotePath]; null while that server is not connected. */
fun getFileContentsApi(remotePath: JupyterRemotePath): FileContentsApi? = JupyterRemoteFileSystem.getInstance().getApi(remotePath.authority)

/** The settings of the server this path is on. */
fun JupyterRemotePath.getJupyterServerConfig(): JupyterServerConfig? =
  JupyterConnectionSettingsManager.getInstance().getConnectionSettingsForAuthority(authority)
