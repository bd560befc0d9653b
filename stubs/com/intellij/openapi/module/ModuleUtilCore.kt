// Stand-in for the host IDE's module lookup, so that the plug-in runs outside the IDE.
package com.intellij.openapi.module

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Path

object ModuleUtilCore {
  /** The module whose folder holds [file]. */
  @JvmStatic
  fun findModuleForFile(file: VirtualFile, project: Project): Module? {
    val path = Path.of(file.path).toAbsolutePath().normalize()
    return ModuleManager.getInstance(project).modules.firstOrNull { module ->
      module.contentRoot?.let { path.startsWith(Path.of(it).toAbsolutePath().normalize()) } == true
    }
  }
}
