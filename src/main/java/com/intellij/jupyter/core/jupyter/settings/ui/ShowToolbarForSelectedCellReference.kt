/*
 * Wraps the showToolbarForSelectedCell flag of a NotebookSettings receiver as a mutable property
 * reference that reads and writes it directly.
 */
package com.intellij.jupyter.core.jupyter.settings.ui

import com.intellij.notebooks.visualization.settings.NotebookSettings
import kotlin.jvm.internal.MutablePropertyReference0Impl

private class ShowToolbarForSelectedCellReference(receiver: Any?) : MutablePropertyReference0Impl(
  receiver,
  NotebookSettings::class.java,
  "showToolbarForSelectedCell",
  "getShowToolbarForSelectedCell()Z",
  0,
) {
  override fun get() = (receiver as NotebookSettings).showToolbarForSelectedCell

  /**
   * Throws unless value is a non-null Boolean.
   */
  override fun set(value: Any?) {
    (receiver as NotebookSettings).showToolbarForSelectedCell = value as Boolean
  }
}
