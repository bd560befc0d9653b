// Stand-in for the host IDE's search scopes, so that the plug-in runs outside the IDE.
package com.intellij.psi.search

import com.intellij.openapi.project.Project

/** A set of files; here: all files. */
open class GlobalSearchScope {
  companion object {
    @JvmStatic fun allScope(project: Project): GlobalSearchScope = GlobalSearchScope()
  }
}
