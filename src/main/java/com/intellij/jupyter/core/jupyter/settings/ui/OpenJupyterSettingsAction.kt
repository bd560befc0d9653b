package com.intellij.jupyter.core.jupyter.settings.ui

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.DumbAwareAction

/** Opens the Jupyter settings page; error dialogs and notifications offer it as a button. */
class OpenJupyterSettingsAction : DumbAwareAction() {
  /**
   * Usable while indexing, as a DumbAwareAction.
   */
  override fun actionPerformed(e: AnActionEvent) {
    ShowSettingsUtil.getInstance().showSettingsDialog(e.project, JupyterGeneralSettingsConfigurable::class.java)
  }
}
