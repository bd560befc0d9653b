// Stand-in for the Kotlin plug-in's notebook language of the host IDE, so that the plug-in runs outside the IDE.
package com.intellij.notebooks.jupyter.core.jupyter

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.jupyter.core.jupyter.lang.NotebookLanguageProvider
import com.intellij.jupyter.core.jupyter.nbformat.JupyterNotebook
import com.intellij.lang.KotlinLanguage
import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import javax.swing.Icon

class KotlinNotebookLanguageProvider : NotebookLanguageProvider {
  override val language: Language get() = KotlinLanguage
  override val icon: Icon? get() = null

  override fun isApplicable(notebook: JupyterNotebook): Boolean = true

  override fun getLanguageMetadata(project: Project): ObjectNode = ObjectMapper().createObjectNode().apply {
    putObject("kernelspec").put("name", "kotlin").put("display_name", "Kotlin").put("language", "kotlin")
    putObject("language_info").put("name", "kotlin")
  }
}
