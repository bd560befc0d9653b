/*
 * Presents the showAddCellPopUp flag of a JupyterSettings receiver as a mutable property
 * reference; get and set only cast and delegate.
 */
package com.intellij.jupyter.core.jupyter.settings.ui

import com.intellij.jupyter.core.editor.settings.JupyterSettings
import kotlin.jvm.internal.MutablePropertyReference0Impl

private class ShowAddCellPopUpReference(receiver: Any?) : MutablePropertyReference0Impl(
  receiver,
  JupyterSettings::class.java,
  "showAddCellPopUp",
  "getShowAddCellPopUp()Z",
  0,
) {
  override fun get() = (receiver as JupyterSettings).showAddCellPopUp

  /**
   * Throws on a null or non-Boolean value.
   */
  override fun set(value: Any?) {
    (receiver as JupyterSettings).showAddCellPopUp = value as Boolean
  }
}
