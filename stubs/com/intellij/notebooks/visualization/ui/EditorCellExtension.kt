// Stand-in for the notebook platform's per-cell extensions, so that the plug-in runs outside the IDE.
package com.intellij.notebooks.visualization.ui

/** Something attached to an [EditorCell] by class (e.g. markdown rendering state). */
interface EditorCellExtension {
  fun onCellDisposed() {}
}
