package com.intellij.jupyter.core.jupyter.editor.outputs

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.jupyter.nbformat.DisplayDataContainer
import com.intellij.notebooks.visualization.NotebookIntervalPointer
import com.intellij.notebooks.visualization.outputs.NotebookOutputDataKey
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName

/** Extension that turns display data of a cell into an output key of its own; null leaves it to the built-in kinds. */
interface NotebookDisplayOutputDataKeyExtractor {
  /**
   * Called per display data item; isLastForCell marks the cell's final output. notebookFile may be
   * null, so an extension has to work without a backing file.
   */
  fun extractKey(
    editor: Editor,
    notebookFile: BackedNotebookVirtualFile?,
    data: DisplayDataContainer,
    executionCount: Int?,
    cellPointer: NotebookIntervalPointer,
    isLastForCell: Boolean,
  ): NotebookOutputDataKey?

  companion object {
    // This id has to match the extension point declared in the plugin descriptor.
    val EP_NAME: ExtensionPointName<NotebookDisplayOutputDataKeyExtractor> =
      ExtensionPointName("com.intellij.jupyter.core.notebookDisplayOutputDataKeyExtractor")
  }
}
