package com.intellij.jupyter.core.jupyter.editor.outputs

import com.intellij.notebooks.visualization.outputs.NotebookOutputDataKey

/** An error output: the exception's type, value and traceback lines. */
data class JupyterErrorOutputDataKey(
  val exceptionType: String,
  val exceptionValue: String,
  val traceback: List<String>,
) : NotebookOutputDataKey
