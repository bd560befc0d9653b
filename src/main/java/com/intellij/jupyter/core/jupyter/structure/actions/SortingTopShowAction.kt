/*
 * Toggle over two per-project sorting flags, chosen by the constructor mode. setSelected writes
 * the flag and clears the other one when turning it on, then refreshes the structure view.
 */
package com.intellij.jupyter.core.jupyter.structure.actions

import com.intellij.jupyter.core.jupyter.structure.model.JupyterStructureViewUpdater
import com.intellij.jupyter.core.jupyter.structure.sorting.JupyterStructureSortingOptionsState
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareToggleAction
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
abstract class SortingTopShowAction(private val mode: SortingTopMode) : DumbAwareToggleAction() {
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun isSelected(e: AnActionEvent): Boolean {
    val project = e.project ?: return false
    val options = JupyterStructureSortingOptionsState.getInstance(project)

    return when (mode) {
      SortingTopMode.NON_EXECUTED -> options.areNonExecutedOnTop
      SortingTopMode.ERRORS_AND_DECLINED -> options.areErrorsAndDeclinedOnTop
      // NONE has no flag of its own, so it never shows as checked.
      SortingTopMode.NONE -> false
    }
  }

  /**
   * Unlike the sort and display-mode actions, unchecking here is honoured and turns the flag off.
   */
  override fun setSelected(e: AnActionEvent, selected: Boolean) {
    val project = e.project ?: return
    val options = JupyterStructureSortingOptionsState.getInstance(project)

    when (mode) {
      SortingTopMode.NON_EXECUTED -> {
        options.areNonExecutedOnTop = selected
        // For example, with errors-on-top true, checking this leaves only non-executed true.
        if (selected) options.areErrorsAndDeclinedOnTop = false
      }
      SortingTopMode.ERRORS_AND_DECLINED -> {
        options.areErrorsAndDeclinedOnTop = selected
        if (selected) options.areNonExecutedOnTop = false
      }
      // NONE ignores selected and clears both flags.
      SortingTopMode.NONE -> {
        options.areNonExecutedOnTop = false
        options.areErrorsAndDeclinedOnTop = false
      }
    }

    JupyterStructureViewUpdater.fireUpdate(project)
  }
}
