/*
 * Fixes the sort order to CELLS_ORDER; choosing it stores that order for the project and
 * refreshes.
 */
package com.intellij.jupyter.core.jupyter.structure.actions

import com.intellij.jupyter.core.jupyter.structure.sorting.JupyterStructureSortingOptionsState
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
class JupyterStructureSortByCellsOrderAction : JupyterStructureSortByAction(JupyterStructureSortingOptionsState.SortBy.CELLS_ORDER)
