// Stand-in for the notebook platform's project topic of cell selection in notebook editors, so that the plug-in runs outside the IDE.
package com.intellij.notebooks.visualization.ui

import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.openapi.editor.Editor
import com.intellij.util.messages.Topic

/** Told on the project's bus when the primary selected cell of a notebook editor changes. */
interface JupyterCellSelectionNotifier {
  fun cellSelected(interval: NotebookCellLines.Interval, editor: Editor)

  companion object {
    @JvmField val TOPIC: Topic<JupyterCellSelectionNotifier> = Topic.create("Jupyter cell selection", JupyterCellSelectionNotifier::class.java)
  }
}
