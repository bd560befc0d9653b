package com.intellij.jupyter.core.jupyter.editor.outputs

import com.intellij.jupyter.core.jupyter.nbformat.outputs.JupyterOutput
import com.intellij.notebooks.visualization.NotebookIntervalPointer
import com.intellij.notebooks.visualization.outputs.NotebookOutputDataKey
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName

/** Extension that takes over a stream output of a cell. */
interface NotebookStreamOutputDataKeyExtractor {
  /**
   * matchFound = false leaves the output unclaimed. matchFound = true with a null result claims it
   * but shows nothing.
   */
  fun extractKey(editor: Editor, cellPointer: NotebookIntervalPointer, output: JupyterOutput, isLastForCell: Boolean): ExtractionResult

  /** [matchFound] says the extension handles the output; its key is [result], which may be null (nothing shown). */
  data class ExtractionResult(val matchFound: Boolean, val result: NotebookOutputDataKey?)

  companion object {
    /**
     * This id has to match the extension point declared in the plugin descriptor.
     */
    val EP_NAME: ExtensionPointName<NotebookStreamOutputDataKeyExtractor> =
      ExtensionPointName("com.intellij.jupyter.core.notebookStreamOutputDataKeyExtractor")
  }
}
