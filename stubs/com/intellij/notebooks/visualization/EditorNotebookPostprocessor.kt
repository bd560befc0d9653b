// Stand-in for the notebook platform's post-processors of an editor's cells, so that the plug-in runs outside the IDE.
package com.intellij.notebooks.visualization

import com.intellij.notebooks.visualization.ui.EditorCell

/** Told of each editor cell once it is made (at initialization and for cells added later). */
interface EditorNotebookPostprocessor {
  fun postprocessCells(cells: List<EditorCell>)
}
