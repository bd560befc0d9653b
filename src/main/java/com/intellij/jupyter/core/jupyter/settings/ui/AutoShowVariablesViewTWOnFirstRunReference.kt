/*
 * Exposes autoShowVariablesViewTWOnFirstRun of a JupyterSettings receiver as a bound mutable
 * property reference whose get and set go straight to the setting.
 */
package com.intellij.jupyter.core.jupyter.settings.ui

import com.intellij.jupyter.core.editor.settings.JupyterSettings
import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * The signature string is the getter's JVM descriptor, where Z marks a boolean return.
 */
private class AutoShowVariablesViewTWOnFirstRunReference(receiver: Any?) : MutablePropertyReference0Impl(
  receiver,
  JupyterSettings::class.java,
  "autoShowVariablesViewTWOnFirstRun",
  "getAutoShowVariablesViewTWOnFirstRun()Z",
  0,
) {
  override fun get() = (receiver as JupyterSettings).autoShowVariablesViewTWOnFirstRun

  override fun set(value: Any?) {
    (receiver as JupyterSettings).autoShowVariablesViewTWOnFirstRun = value as Boolean
  }
}
