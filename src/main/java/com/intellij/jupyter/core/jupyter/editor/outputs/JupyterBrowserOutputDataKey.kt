package com.intellij.jupyter.core.jupyter.editor.outputs

import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.JupyterWebOutputInfo
import com.intellij.notebooks.visualization.outputs.NotebookOutputDataKey

/** An output shown by the web view. */
data class JupyterBrowserOutputDataKey(val info: JupyterWebOutputInfo, val executionCount: Int?) : NotebookOutputDataKey
