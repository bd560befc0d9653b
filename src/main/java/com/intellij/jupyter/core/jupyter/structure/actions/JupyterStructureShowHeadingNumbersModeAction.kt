/*
 * Toggle action that stores its constructor's heading-numbers mode in the global Jupyter settings
 * and refreshes the project's structure view. isSelected is true only when the stored mode equals
 * this action's mode, so actions built with different modes act as exclusive choices.
 */
package com.intellij.jupyter.core.jupyter.structure.actions

import com.intellij.jupyter.core.editor.settings.JupyterSettings
import com.intellij.jupyter.core.editor.settings.JupyterStructureShowHeadingNumbersMode
import com.intellij.jupyter.core.jupyter.structure.model.JupyterStructureViewUpdater
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareToggleAction
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
open class JupyterStructureShowHeadingNumbersModeAction(private val mode: JupyterStructureShowHeadingNumbersMode)
    : DumbAwareToggleAction() {
  /**
   * Updates run on a background thread; isSelected only reads a setting.
   */
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun isSelected(e: AnActionEvent): Boolean {
    return JupyterSettings.getInstance().showHeadingNumbersInStructureMode == mode
  }

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    // Unchecking is ignored, so the current mode stays selected until another mode's action is
    // chosen.
    if (!state) return
    // Without a project, nothing is stored and nothing is refreshed.
    val project = e.project ?: return
    JupyterSettings.getInstance().showHeadingNumbersInStructureMode = mode
    JupyterStructureViewUpdater.fireUpdate(project)
  }
}
