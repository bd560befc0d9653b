// Stand-in for the host IDE's module, so that the plug-in runs outside the IDE: one module per project, over its folder.
package com.intellij.openapi.module

import com.intellij.openapi.project.Project

class Module(val project: Project, val name: String, val moduleFilePath: String) {
  /** Folder whose files belong to this module. */
  val contentRoot: String? get() = project.basePath

  override fun toString(): String = "Module($name)"
}
