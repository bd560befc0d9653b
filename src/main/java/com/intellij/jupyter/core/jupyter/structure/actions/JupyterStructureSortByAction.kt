/*
 * Toggle action that writes its sort order into the project's sorting state and refreshes that
 * project's structure view. Each project keeps its own sort order, unlike the display modes, which
 * sit in global settings. Actions built with different orders behave as exclusive choices.
 */
package com.intellij.jupyter.core.jupyter.structure.actions

import com.intellij.jupyter.core.jupyter.structure.model.JupyterStructureViewUpdater
import com.intellij.jupyter.core.jupyter.structure.sorting.JupyterStructureSortingOptionsState
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareToggleAction
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
open class JupyterStructureSortByAction(private val sortBy: JupyterStructureSortingOptionsState.SortBy) : DumbAwareToggleAction() {
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun isSelected(e: AnActionEvent): Boolean {
    // With no project there is no state to read, so the action shows as unchecked.
    return e.project?.let {
      JupyterStructureSortingOptionsState.getInstance(it).sortBy == sortBy
    } ?: false
  }

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    // Unchecking is ignored, so one sort order always stays chosen.
    if (!state) return
    val project = e.project ?: return
    JupyterStructureSortingOptionsState.getInstance(project).sortBy = sortBy
    JupyterStructureViewUpdater.fireUpdate(project)
  }
}
