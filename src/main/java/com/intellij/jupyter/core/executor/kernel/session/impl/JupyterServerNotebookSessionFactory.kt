/*
 * Builds a session step by step. It resolves the file's connection config and, for a managed
 * server, starts the server and records its root directory. It then reads the connection
 * parameters, gets the server's client, and picks a kernel from the server's kernelspecs. Finally
 * it creates a REST session at the notebook's root-relative path and wraps the returned session
 * and kernel ids in a JupyterNotebookSession. Each step that finds nothing throws, so the caller
 * gets either a complete session or an exception.
 */
package com.intellij.jupyter.core.executor.kernel.session.impl

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.executor.kernel.client.JupyterServerKernelClient
import com.intellij.jupyter.core.executor.kernel.session.JupyterNotebookSessionFactory
import com.intellij.jupyter.core.jupyter.connections.exceptions.JupyterExecutionException
import com.intellij.jupyter.core.jupyter.connections.exceptions.JupyterKernelDoesNotExistsException
import com.intellij.jupyter.core.jupyter.connections.execution.core.JupyterNotebookSession
import com.intellij.jupyter.core.jupyter.connections.execution.notebook.JupyterKernelChooser
import com.intellij.jupyter.core.jupyter.connections.server.JupyterServers
import com.intellij.jupyter.core.jupyter.connections.settings.JupyterConnectionSettingsManager
import com.intellij.jupyter.core.jupyter.connections.settings.config.JupyterManagedServerConfig
import com.intellij.jupyter.core.jupyter.nbformat.JupyterKernelSpec
import com.intellij.jupyter.core.jupyter.server.JupyterManagedServerConfigurationProvider
import com.intellij.jupyter.core.jupyter.server.JupyterManagedServerExecutionServiceProvider
import com.intellij.openapi.application.EDT
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import java.nio.file.Path
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Builds sessions on a Jupyter server over REST: the file's configured server, or a managed one that is
 * started first. The kernel is the notebook's kernelspec when the server has it, else the one the user picks
 * of the server's kernels; a notebook without a kernelspec gets the server's default.
 */
class JupyterServerNotebookSessionFactory : JupyterNotebookSessionFactory {
  /**
   * Accepts every file and project.
   */
  override suspend fun checkIsSupported(file: BackedNotebookVirtualFile, project: Project): Boolean = true

  override suspend fun buildSession(project: Project, file: BackedNotebookVirtualFile): JupyterNotebookSession {
    val config = JupyterConnectionSettingsManager.getInstance().getConfigForVirtualFileOrDefault(file, project)
    var rootDirectory: String? = null
    // Only a managed config starts a server and supplies a root directory. Otherwise rootDirectory
    // stays null and the session path is the file name alone.
    if (config is JupyterManagedServerConfig) {
      val module = ModuleUtilCore.findModuleForFile(file.file, project)
                   ?: throw JupyterExecutionException("The notebook ${file.file.path} belongs to no module of the project", null)
      val info = JupyterManagedServerConfigurationProvider.getJupyterManagedServerConfiguration(module, file)
      val controller = JupyterManagedServerExecutionServiceProvider.getInstance()?.getManaged(info)
                       ?: throw JupyterExecutionException("No Jupyter server can be started here", null)
      // The managed server is started before the connection parameters are requested below.
      controller.start()
      rootDirectory = info.rootDirectory
    }
    val parameters = config.getConnectionParameters(project, file)
                     ?: throw JupyterExecutionException("Jupyter server '${config.name}' is not available", null)
    val client = JupyterServers.getInstance().getOrCreateServer(parameters).client
    val kernels = client.loadKernelSpecs()
    // Null when the notebook is not loaded, or has no kernelspec entry or no name in it.
    val wanted = file.notebookOrNull?.metadata?.getObject("kernelspec")?.getJsonNode("name")?.asText()
    // For example, wanted "python3" on a server that offers it picks that kernel. An unknown name
    // opens the chooser, and no name takes the server default without asking. An empty list, a
    // cancelled chooser or no default ends in the exception, which names the wanted kernel when
    // there is one.
    val kernel: JupyterKernelSpec = kernels.firstOrNull { it.name == wanted }
                                    ?: (if (wanted == null) client.defaultKernel else chooseKernel(project, kernels))
                                    ?: throw JupyterKernelDoesNotExistsException("The server offers no kernel" + (wanted?.let { " '$it'" } ?: ""), file)
    val path = pathFromRoot(file, rootDirectory)
    val session = client.createSession(path, kernel.name)
    // Reads the fields of the Jupyter server's session reply: the session's id and its kernel's
    // id.
    val sessionId = session["id"].asText()
    val kernelId = session["kernel"]["id"].asText()
    // The kernel client gets the same ids, so its WebSocket attaches to the kernel and session
    // just created.
    return JupyterNotebookSession(project, file, JupyterServerKernelClient(client, kernelId, sessionId), parameters, kernel, kernelId, sessionId, path)
  }

  /** The kernel picked in the kernel chooser, or null when the server has none or the chooser is cancelled. */
  private suspend fun chooseKernel(project: Project, kernels: List<JupyterKernelSpec>): JupyterKernelSpec? {
    // With no kernels the dialog is not shown at all.
    if (kernels.isEmpty()) return null
    // The dialog runs on the EDT; cancelling it gives null.
    return withContext(Dispatchers.EDT) { JupyterKernelChooser(project, kernels).takeIf { it.showAndGet() }?.selectedKernel }
  }

  /** The notebook's path under the server root with '/' separators; its name alone when it lies elsewhere. */
  private fun pathFromRoot(file: BackedNotebookVirtualFile, rootDirectory: String?): String {
    val filePath = Path.of(file.file.path).toAbsolutePath().normalize()
    val root = rootDirectory?.let { Path.of(it).toAbsolutePath().normalize() }
    // Paths are normalized first, and startsWith compares whole path elements. So with root
    // /work/proj, the file /work/proj/nb/a.ipynb gives "nb/a.ipynb", while /work/proj2/b.ipynb and
    // /work/proj/../c.ipynb give just their file names. Joining the elements with '/' gives
    // forward slashes on every platform.
    return if (root != null && filePath.startsWith(root)) root.relativize(filePath).joinToString("/") else filePath.fileName.toString()
  }
}
