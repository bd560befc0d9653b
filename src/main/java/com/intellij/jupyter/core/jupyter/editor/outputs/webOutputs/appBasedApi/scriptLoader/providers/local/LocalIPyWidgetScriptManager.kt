package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.providers.local

import com.intellij.jupyter.core.jupyter.connections.execution.core.JupyterNotebookSession
import com.intellij.openapi.Disposable
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.exists
import kotlin.io.path.isDirectory
import kotlin.io.path.listDirectoryEntries
import kotlin.io.path.name

/**
 * Finds the widget scripts installed on this machine: the first `nbextensions` folder among the Jupyter data
 * folders (`JUPYTER_DATA_DIR`, the user's, `/usr/local/share/jupyter`, `/usr/share/jupyter`); each sub-folder with
 * an `index.js` is a widget module. The folder is remembered on the notebook file as the scripts' base.
 */
class LocalIPyWidgetScriptManager(private val session: JupyterNotebookSession) : Disposable.Default {
  /**
   * Volatile, so a reset by onKernelRestarted is seen by a lookup running on another thread.
   */
  @Volatile
  private var mappings: Map<String, String>? = null

  /**
   * Resolved once per manager; a folder created later is not picked up.
   */
  private val baseDirectory: Path? by lazy {
    // listOfNotNull drops JUPYTER_DATA_DIR when it is unset. List order is search order.
    listOfNotNull(System.getenv("JUPYTER_DATA_DIR"), System.getProperty("user.home") + "/.local/share/jupyter",
                  "/usr/local/share/jupyter", "/usr/share/jupyter")
      .map { Path.of(it, "nbextensions") }
      .firstOrNull { it.isDirectory() }
      ?.also { session.virtualFile.file.putUserData(ScriptUriConverter.BASE_EXTENSION_PATH_KEY, it) }
  }

  fun onKernelRestarted() {
    mappings = null
  }

  /** Module name to the script's path (without ".js"). */
  suspend fun getWidgetModuleMappings(): Map<String, String>? {
    // Cached until onKernelRestarted clears it.
    mappings?.let { return it }
    // No folder gives null, not an empty map.
    val base = baseDirectory ?: return null
    // nbextensions/foo/index.js that is readable maps "foo" to ".../nbextensions/foo/index".
    // Folders without one are skipped.
    val found = base.listDirectoryEntries()
      .filter { it.isDirectory() && it.resolve("index.js").exists() && Files.isReadable(it.resolve("index.js")) }
      .associate { it.name to it.resolve("index").toString() }
    // Two concurrent first calls may both scan; the later write replaces the earlier one.
    mappings = found
    return found
  }

  fun getBaseUrl(): String? = baseDirectory?.toString()
}
