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

  /** The host's built-in template [templateName]: it has one, "Jupyter Notebook", an empty notebook. */
  fun getInternalTemplate(templateName: String): FileTemplate {
    require(templateName == "Jupyter Notebook") { "No template $templateName" }
    return object : FileTemplate {
      override val name = templateName
      override val extension = "ipynb"
      override val text = "{\n \"cells\": [],\n \"metadata\": {},\n \"nbformat\": 4,\n \"nbformat_minor\": 5\n}\n"
    }
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): FileTemplateManager = FileTemplateManager(project)
  }
}
