package com.intellij.jupyter.core.jupyter.editor.outputs

import com.intellij.notebooks.visualization.outputs.NotebookOutputDataKey

/** A text/markdown output shown without the web view. */
data class JupyterMarkdownOutputDataKey(val text: String) : NotebookOutputDataKey
