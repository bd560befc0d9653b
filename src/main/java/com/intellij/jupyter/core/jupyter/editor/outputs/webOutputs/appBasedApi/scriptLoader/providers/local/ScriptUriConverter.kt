/*
 * Converts between real script file paths and webview paths that begin with a placeholder segment.
 * The placeholder stands for a base directory stored as user data on the notebook's file.
 * asWebviewUri swaps the base-directory prefix for the placeholder. resolveFilePath maps
 * placeholder paths back under that directory, or resolves plain paths against the notebook's
 * folder on local disk. Both directions read the base directory on each call, so it may be set
 * after construction.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.providers.local

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.openapi.util.Key
import java.nio.file.Path
import java.nio.file.Paths

class ScriptUriConverter(val notebookFile: BackedNotebookVirtualFile) {
  companion object {
    const val BASE_EXTENSION_PATH = "BASE_EXTENSION_PATH"
    /**
     * When this is unset, asWebviewUri returns its input unchanged and placeholder paths resolve
     * to null.
     */
    val BASE_EXTENSION_PATH_KEY: Key<Path> = Key<Path>("BASE_EXTENSION_PATH")
  }

  fun asWebviewUri(resource: String): String {
    val basePath = notebookFile.file.getUserData(BASE_EXTENSION_PATH_KEY) ?: return resource

    val resourcePath = Paths.get(resource)
    if (resourcePath.startsWith(basePath)) {
      val resolvedPath = basePath.relativize(resourcePath)
      val webviewPathStart = Paths.get(BASE_EXTENSION_PATH)
      return webviewPathStart.resolve(resolvedPath).toString()
    }

    return resource
  }

  fun resolveFilePath(path: String): Path? {
    if (path.startsWith(BASE_EXTENSION_PATH)) {
      val basePath = notebookFile.file.getUserData(BASE_EXTENSION_PATH_KEY) ?: return null
      // Strip the placeholder prefix and leading separators to get the path relative to the base directory
      val clearedWebViewPath = path.removePrefix(BASE_EXTENSION_PATH).removePrefix("/").removePrefix("\\").removePrefix(BASE_EXTENSION_PATH).removePrefix("/").removePrefix("\\")
      return resolveInside(basePath, clearedWebViewPath)
    } else if (notebookFile.file.isInLocalFileSystem) {
      val notebookParentDirectory = notebookFile.file.parent ?: return null
      if (notebookParentDirectory.isDirectory) {
        return resolveInside(notebookParentDirectory.toNioPath().toAbsolutePath(), path)
      }
    }
    return null
  }

  private fun resolveInside(base: Path, relative: String): Path? {
    // normalize collapses ".." before the containment check, so "../x" escaping the base gives
    // null.
    val resolved = base.resolve(relative).normalize()
    val absoluteBase = base.toAbsolutePath().normalize()
    return if (resolved.toAbsolutePath().normalize().startsWith(absoluteBase)) resolved else null
  }
}
