/*
 * Fixes the sort order to EXECUTION_ORDER; choosing it stores that order for the project and
 * refreshes.
 */
package com.intellij.jupyter.core.jupyter.structure.actions

import com.intellij.jupyter.core.jupyter.structure.sorting.JupyterStructureSortingOptionsState
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
class JupyterStructureSortByExecutionOrderAction :
  JupyterStructureSortByAction(JupyterStructureSortingOptionsState.SortBy.EXECUTION_ORDER)
