/*
 * Exposes showRunConfigurationActionsGroup of a JupyterSettings receiver as a bound mutable
 * property reference with plain cast-and-delegate accessors.
 */
package com.intellij.jupyter.core.jupyter.settings.ui

import com.intellij.jupyter.core.editor.settings.JupyterSettings
import kotlin.jvm.internal.MutablePropertyReference0Impl

private class ShowRunConfigurationActionsGroupReference(receiver: Any?) : MutablePropertyReference0Impl(
  receiver,
  JupyterSettings::class.java,
  "showRunConfigurationActionsGroup",
  "getShowRunConfigurationActionsGroup()Z",
  0,
) {
  override fun get() = (receiver as JupyterSettings).showRunConfigurationActionsGroup

  /**
   * A value that is null or not a Boolean makes the cast throw.
   */
  override fun set(value: Any?) {
    (receiver as JupyterSettings).showRunConfigurationActionsGroup = value as Boolean
  }
}
