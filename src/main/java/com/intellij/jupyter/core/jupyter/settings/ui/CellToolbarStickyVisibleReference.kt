/*
 * Gives the cellToolbarStickyVisible flag of a NotebookSettings receiver, not a JupyterSettings
 * one, the form of a mutable property reference.
 */
package com.intellij.jupyter.core.jupyter.settings.ui

import com.intellij.notebooks.visualization.settings.NotebookSettings
import kotlin.jvm.internal.MutablePropertyReference0Impl

private class CellToolbarStickyVisibleReference(receiver: Any?)
  : MutablePropertyReference0Impl(receiver, NotebookSettings::class.java, "cellToolbarStickyVisible", "getCellToolbarStickyVisible()Z", 0) {
  /**
   * Throws if the receiver is null or of another type.
   */
  override fun get() = (receiver as NotebookSettings).cellToolbarStickyVisible

  override fun set(value: Any?) {
    (receiver as NotebookSettings).cellToolbarStickyVisible = value as Boolean
  }
}
