// Stand-in for the notebook platform's path on a remote Jupyter server (server authority + path under its root).
package com.intellij.notebooks.core.remote

/** [jupyterPath] is relative to the server root, without leading or trailing '/'; empty for the root. */
data class JupyterRemotePath(val authority: String, val jupyterPath: String) {
  val name: String? get() = jupyterPath.substringAfterLast('/').ifEmpty { null }

  val nameOrAuthority: String get() = name ?: authority

  val parent: JupyterRemotePath? get() = if (jupyterPath.isEmpty()) null else copy(jupyterPath = jupyterPath.substringBeforeLast('/', ""))

  fun resolve(child: String): JupyterRemotePath = parse(authority, "$jupyterPath/$child")

  fun isParentForOrEqual(other: JupyterRemotePath): Boolean =
    authority == other.authority && (jupyterPath.isEmpty() || other.jupyterPath == jupyterPath || other.jupyterPath.startsWith("$jupyterPath/"))

  override fun toString(): String = "$authority:/$jupyterPath"

  companion object {
    fun parse(authority: String, path: String): JupyterRemotePath = JupyterRemotePath(authority, path.trim('/'))
  }
}
