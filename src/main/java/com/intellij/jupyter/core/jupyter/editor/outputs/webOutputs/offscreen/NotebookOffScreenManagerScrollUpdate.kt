/*
 * A queued update labelled "Scroll change" that, when run, asks the off-screen manager to refresh
 * the browser's visible viewport.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.offscreen

import com.intellij.util.ui.update.Update

class NotebookOffScreenManagerScrollUpdate(private val offScreenManager: NotebookOffScreenManager)
  : Update("Scroll change") {
  override fun run() {
    offScreenManager.requestCEFUpdateVisibleViewport()
  }
}
