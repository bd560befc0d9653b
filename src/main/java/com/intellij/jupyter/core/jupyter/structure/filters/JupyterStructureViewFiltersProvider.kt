/*
 * Gathers structure-view filters and sorters from all registered extensions, concatenated in
 * extension-list order; a provider contributes none unless it overrides them.
 */
package com.intellij.jupyter.core.jupyter.structure.filters

import com.intellij.ide.util.treeView.smartTree.Filter
import com.intellij.ide.util.treeView.smartTree.Sorter
import com.intellij.openapi.extensions.ExtensionPointName

interface JupyterStructureViewFiltersProvider {

  companion object {
    private val EP: ExtensionPointName<JupyterStructureViewFiltersProvider> =
      ExtensionPointName("com.intellij.jupyter.core.jupyterStructureViewFiltersProvider")

    /**
     * Recomputed on each read, so the result follows the current extension list.
     */
    val allFilters: Array<Filter> get() = EP.extensionList.flatMap { it.filters.toList() }.toTypedArray()
    val allSorters: Array<Sorter> get() = EP.extensionList.flatMap { it.sorters.toList() }.toTypedArray()
  }

  val filters: Array<Filter> get() = emptyArray()

  val sorters: Array<Sorter> get() = emptyArray()
}
