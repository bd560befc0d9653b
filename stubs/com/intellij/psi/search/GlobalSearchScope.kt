// Stand-in for the host IDE's search scopes, so that the plug-in runs outside the IDE.
package com.intellij.psi.search

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/** A set of files; here: the files under a project's folder, or all files. */
open class GlobalSearchScope(private val project: Project?) {
  open fun contains(file: VirtualFile): Boolean = project?.basePath?.let { file.path.startsWith(it) } ?: true

  companion object {
    @JvmStatic fun allScope(project: Project): GlobalSearchScope = GlobalSearchScope(null)
    @JvmStatic fun projectScope(project: Project): GlobalSearchScope = GlobalSearchScope(project)
  }
}
