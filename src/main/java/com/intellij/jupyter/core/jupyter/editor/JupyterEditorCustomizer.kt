/*
 * Extension point through which plug-ins are called when a notebook editor is created, receiving
 * the project, the editor and its notebook file.
 */
package com.intellij.jupyter.core.jupyter.editor

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

/**
 * Told of each [JupyterFileEditor] once it is created (extension point `jupyterEditorCustomizer`).
 */
interface JupyterEditorCustomizer {
  fun onEditorCreated(project: Project, jupyterFileEditor: JupyterFileEditor, virtualFile: BackedNotebookVirtualFile)

  companion object {
    private val EP = ExtensionPointName<JupyterEditorCustomizer>("com.intellij.jupyter.core.jupyterEditorCustomizer")

    // Callers get the registered customizers from this extension point.
    fun getEP(): ExtensionPointName<JupyterEditorCustomizer> = EP
  }
}
