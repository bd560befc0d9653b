// Stand-in for the host IDE's module list, so that the plug-in runs outside the IDE.
package com.intellij.openapi.module

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
class ModuleManager(project: Project) {
  val modules: Array<Module> =
    project.basePath?.let { arrayOf(Module(project, project.name, "$it/.idea/${project.name}.iml")) } ?: emptyArray()

  companion object {
    @JvmStatic fun getInstance(project: Project): ModuleManager = project.getService(ModuleManager::class.java)
  }
}
