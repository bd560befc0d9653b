/*
 * Builds the Swing panel shown instead of an untrusted web output. It has a notice on the left and
 * a link on the right that runs the notebook trust action.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi

import com.intellij.jupyter.core.jupyter.JupyterBundle
import com.intellij.jupyter.core.jupyter.trust.JupyterTrustAction
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel

import javax.swing.BorderFactory
import javax.swing.JComponent

class JupyterUntrustedPlaceholder(jsOnly: Boolean) {
  val component: JComponent =
    panel {
      // jsOnly picks the message about untrusted JavaScript; otherwise the HTML message is used.
      val text = if (jsOnly) JupyterBundle.message("jupyter.web.untrusted.js") else JupyterBundle.message("jupyter.web.untrusted.html")
      row {
        text(text).align(AlignX.LEFT).resizableColumn()
        link(JupyterBundle.message("jupyter.web.untrusted.trust")) {
          val trustAction = JupyterTrustAction.getInstance()
          // The lambda runs on click, after the property is set, so component is the finished
          // panel and serves as the action's context.
          ActionManager.getInstance().tryToExecute(trustAction, null, component, null, false)
        }.align(AlignX.RIGHT)
      }
    }.also {
      // Adds 5-pixel padding on the left and right only.
      it.border = BorderFactory.createEmptyBorder(0, 5, 0, 5)
    }
}
