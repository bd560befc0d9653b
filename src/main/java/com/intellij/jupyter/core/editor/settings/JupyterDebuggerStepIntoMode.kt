/*
 * Step-into scope choices for the Jupyter debugger; toString returns the localized bundle text, so
 * lists and combo boxes show readable labels.
 */
package com.intellij.jupyter.core.editor.settings

import com.intellij.jupyter.core.jupyter.JupyterBundle

import org.jetbrains.annotations.Nls

enum class JupyterDebuggerStepIntoMode(@Nls private val displayName: String) {
  EVERYWHERE(JupyterBundle.message("settings.jupyter.general.debugger.step.into.everywhere")),
  MY_CODE_ONLY(JupyterBundle.message("settings.jupyter.general.debugger.step.into.my.code.only"));

  override fun toString(): String {
    return displayName
  }
}
