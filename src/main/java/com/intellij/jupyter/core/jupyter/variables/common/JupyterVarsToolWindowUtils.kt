/*
 * Shared helpers for the variables tool window: a placeholder panel that shows a message, and a
 * click-usage logger.
 */
package com.intellij.jupyter.core.jupyter.variables.common

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBUI

import javax.swing.JComponent

object JupyterVarsToolWindowUtils {
  fun createPlaceholder(@NlsSafe message: String): JComponent {
    return panel {
      row {
        // The disabled state greys the text, and the resizable row lets it fill the panel's
        // height.
        text(message).align(AlignX.CENTER).enabled(false)
      }.resizableRow()
    }.also {
      it.border = JBUI.Borders.empty(10)
    }
  }

  fun logViewUsage(project: Project) {
    JupyterVarsCollector.logClick(project)
  }
}
