package com.intellij.jupyter.core.premium

import com.intellij.jupyter.core.jupyter.editor.JupyterFileEditor
import com.intellij.ui.EditorNotificationPanel

/**
 * Tells whether a notebook editor may only view the notebook, and makes the panel that says so.
 */
interface JupyterFearureAvailabilityInfoProvider {
  val isViewOnly: Boolean

  /** Null when there is nothing to tell. */
  fun createNotificationPanel(fileEditor: JupyterFileEditor): EditorNotificationPanel?
}
