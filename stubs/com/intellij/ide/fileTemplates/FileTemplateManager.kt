// Stand-in for the host IDE's file template manager, so that the plug-in runs outside the IDE.
package com.intellij.ide.fileTemplates

import com.intellij.openapi.project.Project
import java.nio.file.Path
import java.util.Properties
import kotlin.io.path.listDirectoryEntries
import kotlin.io.path.readText

class FileTemplateManager(private val project: Project) {
  /** The properties every template may use. */
  val defaultProperties: Properties
    get() = Properties().apply {
      setProperty("PROJECT_NAME", project.name)
      setProperty("USER", System.getProperty("user.name").orEmpty())
    }

  /** The internal template [templateName]: the file `fileTemplates/internal/NAME.EXTENSION.ft` that a plug-in ships on the class path. */
  fun getInternalTemplate(templateName: String): FileTemplate {
    // Only plain folders on the class path are searched here, not jars as in the IDE.
    val file = requireNotNull(javaClass.classLoader.getResources("fileTemplates/internal").toList().filter { it.protocol == "file" }
                                .flatMap { Path.of(it.toURI()).listDirectoryEntries("$templateName.*.ft") }.firstOrNull()) { "No template $templateName" }
    return object : FileTemplate {
      override val name = templateName
      override val extension = file.fileName.toString().removePrefix("$templateName.").removeSuffix(".ft")
      override val text = file.readText()
    }
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): FileTemplateManager = FileTemplateManager(project)
  }
}
