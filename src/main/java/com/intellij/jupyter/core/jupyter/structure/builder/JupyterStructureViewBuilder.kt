/*
 * Builds a tree-based structure view for a Jupyter PSI file, where one model is kept per file.
 * Each later call reuses the model already installed on the file instead of making a new one. When
 * the view component is created, a selection manager bound to that component is attached to the
 * model and also installed on the file. The model must therefore come from
 * createStructureViewModel before createStructureView runs.
 */
package com.intellij.jupyter.core.jupyter.structure.builder

import com.intellij.ide.structureView.StructureView
import com.intellij.ide.structureView.StructureViewModel
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder
import com.intellij.jupyter.core.jupyter.structure.JupyterStructureViewComponent
import com.intellij.jupyter.core.jupyter.structure.model.JupyterStructureViewModel
import com.intellij.jupyter.core.jupyter.structure.model.JupyterStructureViewSelectionManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import org.jetbrains.plugins.notebooks.psi.jupyter.psi.JupyterFile

class JupyterStructureViewBuilder(private val psiFile: JupyterFile) : TreeBasedStructureViewBuilder() {
  override fun createStructureViewModel(editor: Editor?): JupyterStructureViewModel {
    // Get-or-install keeps one model per file, so the editor argument only matters on the first
    // call for that file.
    return JupyterStructureViewModel.get(psiFile) ?: JupyterStructureViewModel(psiFile, editor).also { JupyterStructureViewModel.install(psiFile, it) }
  }

  override fun createStructureView(fileEditor: FileEditor?, project: Project, model: StructureViewModel): StructureView {
    // The cast expects the model made by createStructureViewModel and throws ClassCastException
    // for any other model type.
    val component = JupyterStructureViewComponent(fileEditor, model as JupyterStructureViewModel, project)
    val selectionManager = JupyterStructureViewSelectionManager(project, component)
    // Links the model to the selection manager before the component is returned, so the view never
    // has a model without a selection manager.
    model.selectionManager = selectionManager
    JupyterStructureViewSelectionManager.install(psiFile, selectionManager)
    return component
  }

  override fun isRootNodeShown(): Boolean {
    return false
  }
}
