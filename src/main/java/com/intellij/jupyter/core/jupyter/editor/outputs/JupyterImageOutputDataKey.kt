package com.intellij.jupyter.core.jupyter.editor.outputs

import com.intellij.notebooks.visualization.outputs.NotebookOutputDataKey

/** An image output: Base64 [data] in [imageFormat], with the size the output's metadata asks for. */
data class JupyterImageOutputDataKey(
  val data: String,
  val imageFormat: JupyterOutputImageFormats,
  val size: Size?,
  val executionCount: Int?,
) : NotebookOutputDataKey {
  /**
   * Compared by value like the enclosing key, so equal sizes make equal keys.
   */
  data class Size(val width: Int, val height: Int)
}
