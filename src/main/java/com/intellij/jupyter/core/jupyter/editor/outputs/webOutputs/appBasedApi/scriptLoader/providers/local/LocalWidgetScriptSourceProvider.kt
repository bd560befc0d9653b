/*
 * Supplies widget script sources for a notebook from a local script manager bound to the kernel
 * session, and rewrites each script path through a converter into its webview form. A lookup by
 * module name scans the full source list, so every query reads the manager's current mappings. The
 * manager is registered as a disposable child of this provider, so disposing the provider also
 * disposes it.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.providers.local

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.jupyter.connections.execution.core.JupyterNotebookSession
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.models.WidgetScriptSource
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.providers.common.IWidgetScriptSourceProvider
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer

class LocalWidgetScriptSourceProvider(notebookFile: BackedNotebookVirtualFile, session: JupyterNotebookSession): IWidgetScriptSourceProvider {
  private val localResourceUriConverter = ScriptUriConverter(notebookFile)
  private val scriptManager = LocalIPyWidgetScriptManager(session).also {
    Disposer.register(this, it)
  }

  /**
   * Kernel restarts go only to the script manager, because the converter keeps no state beyond the
   * notebook file.
   */
  override fun onKernelRestarted() {
    scriptManager.onKernelRestarted()
  }

  override suspend fun getWidgetScriptSource(
    moduleName: String,
    moduleVersion: String,
    isWebViewOnline: Boolean?
  ): WidgetScriptSource? {
    // The match ignores case, so "IPyWidgets" finds "ipywidgets". Version and online state are not
    // used, and the first match in mapping order wins.
    return getWidgetScriptSources().firstNotNullOfOrNull {
      if (it.moduleName.lowercase().equals(moduleName.lowercase(), ignoreCase = true))
        it
      else
        null
    }
  }

  override suspend fun getWidgetScriptSources(): List<WidgetScriptSource> {
    val mappings = scriptManager.getWidgetModuleMappings()
    // Null or empty mappings give an empty list, never null.
    if (mappings.isNullOrEmpty())
      return emptyList()
    // Entries with a null path are dropped, and each remaining path is converted the same way as
    // the base URL.
    return mappings.keys.mapNotNull { moduleName ->
      mappings[moduleName]?.let { scriptPath ->
        val filePathResolved = localResourceUriConverter.asWebviewUri(scriptPath)
        WidgetScriptSource(moduleName, WidgetScriptSource.Source.LOCAL, filePathResolved)
      }
    }
  }

  override fun getBaseUrl(): String? {
    // Returns null when the manager has no base URL.
    val baseUrl = scriptManager.getBaseUrl() ?: return null
    return localResourceUriConverter.asWebviewUri(baseUrl)
  }
}
