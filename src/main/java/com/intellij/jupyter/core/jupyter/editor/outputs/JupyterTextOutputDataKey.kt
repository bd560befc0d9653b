package com.intellij.jupyter.core.jupyter.editor.outputs

import com.intellij.notebooks.visualization.outputs.NotebookOutputDataKey

/** A text output (a stream or text/plain data) as its lines. */
data class JupyterTextOutputDataKey(
  val lines: List<String>,
  val executionCount: Int?,
  val isStream: Boolean,
  val type: OutputType,
) : NotebookOutputDataKey {
  enum class OutputType { STDOUT, STDERR }

  /**
   * Lines are joined with no separator, so line ends come from the lines themselves: ["a\n", "b"]
   * gives "a\nb".
   */
  val text: String get() = lines.joinToString("")
}
