// Stand-in for the Python plug-in's notebook language of the host IDE, so that the plug-in runs outside the IDE.
package com.intellij.notebooks.jupyter.core.jupyter

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.jupyter.core.jupyter.lang.NotebookLanguageProvider
import com.intellij.jupyter.core.jupyter.nbformat.JupyterNotebook
import com.intellij.lang.Language
import com.intellij.lang.PythonLanguage
import com.intellij.openapi.project.Project
import javax.swing.Icon

class PythonNotebookLanguageProvider : NotebookLanguageProvider {
  override val language: Language get() = PythonLanguage
  override val icon: Icon? get() = null

  override fun isApplicable(notebook: JupyterNotebook): Boolean = true

  override fun getLanguageMetadata(project: Project): ObjectNode = ObjectMapper().createObjectNode().apply {
    putObject("kernelspec").put("name", "python3").put("display_name", "Python 3").put("language", "python")
    putObject("language_info").put("name", "python")
  }
}
