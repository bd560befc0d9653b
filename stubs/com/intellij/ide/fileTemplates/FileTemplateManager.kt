// Stand-in for the host IDE's file template manager, so that the plug-in runs outside the IDE.
package com.intellij.ide.fileTemplates

import com.intellij.openapi.project.Project
import java.util.Properties

class FileTemplateManager(private val project: Project) {
  /** The properties every template may use. */
  val defaultProperties: Properties
    get() = Properties().apply {
      setProperty("PROJECT_NAME", project.name)
      setProperty("USER", System.getProperty("user.name").orEmpty())
    }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): FileTemplateManager = FileTemplateManager(project)
  }
}
