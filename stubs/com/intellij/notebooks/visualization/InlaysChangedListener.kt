// Stand-in for the notebook platform's listener of changed cell inlays, so that the plug-in runs outside the IDE.
package com.intellij.notebooks.visualization

/** Told after a batch of changes to the editor's cell inlays (outputs, panels) is done. */
fun interface InlaysChangedListener {
  fun inlaysChanged()
}
