/*
 * Wraps showExecutionTimeOnExecutionLabel of a JupyterSettings receiver as a mutable property
 * reference that reads and writes the setting directly.
 */
package com.intellij.jupyter.core.jupyter.settings.ui

import com.intellij.jupyter.core.editor.settings.JupyterSettings
import kotlin.jvm.internal.MutablePropertyReference0Impl

private class ShowExecutionTimeOnExecutionLabelReference(receiver: Any?) : MutablePropertyReference0Impl(
  receiver,
  JupyterSettings::class.java,
  "showExecutionTimeOnExecutionLabel",
  "getShowExecutionTimeOnExecutionLabel()Z",
  0,
) {
  /**
   * Casting the receiver throws when it is null or not a JupyterSettings.
   */
  override fun get() = (receiver as JupyterSettings).showExecutionTimeOnExecutionLabel

  override fun set(value: Any?) {
    (receiver as JupyterSettings).showExecutionTimeOnExecutionLabel = value as Boolean
  }
}
