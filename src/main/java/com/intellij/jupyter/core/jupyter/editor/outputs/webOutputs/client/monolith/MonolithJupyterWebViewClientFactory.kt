package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.client.monolith

import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.client.JupyterWebViewClient
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.client.JupyterWebViewClientFactory
import com.intellij.jupyter.core.jupyter.helper.notebookFileOrNull
import com.intellij.openapi.editor.Editor

/** The web view client of an editor when the IDE runs as one process; none for an editor without a project or notebook. */
class MonolithJupyterWebViewClientFactory : JupyterWebViewClientFactory {
  override fun create(editor: Editor): JupyterWebViewClient? {
    // Needs both a project and a notebook file; each call makes a new client.
    if (editor.project == null || editor.notebookFileOrNull == null) return null
    return MonolithJupyterWebViewClient(editor)
  }
}
