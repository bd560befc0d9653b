package com.intellij.jupyter.core.jupyter.structure.elements

import com.intellij.ide.util.treeView.smartTree.TreeElement
import com.intellij.openapi.extensions.ExtensionPointName
import org.jetbrains.plugins.notebooks.psi.jupyter.psi.impl.JupyterPsiCellImpl

/**
 * Extension point through which the structure view of a Jupyter cell is filled; implementations
 * only need to override what they support.
 */
interface JupyterStructureViewElementsRetriever {
  companion object {
    private val EP: ExtensionPointName<JupyterStructureViewElementsRetriever> =
      ExtensionPointName("com.intellij.jupyter.core.jupyterStructureViewElementsRetriever")

    /**
     * Computes the set of elements of the structure view.
     * Returns an empty list if there is no such logic.
     */
    fun getStructureElements(startElement: JupyterPsiCellImpl): List<TreeElement> = EP.extensionList.firstOrNull()?.getStructureElements(startElement).orEmpty()
  }

  /**
   * Computes the set of elements of the structure view.
   * Returns an empty list if there is no such logic.
   */
  fun getStructureElements(psiCell: JupyterPsiCellImpl): List<TreeElement> {
    return emptyList()
  }
}
