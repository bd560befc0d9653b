/*
 * Picks the web-view client for an editor: factories are asked in extension order, the first
 * non-null result wins, and createClient throws if none returns one.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.client

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName

interface JupyterWebViewClientFactory {
  fun create(editor: Editor): JupyterWebViewClient?

  companion object {
    private val EP_NAME = ExtensionPointName.create<JupyterWebViewClientFactory>("com.intellij.jupyter.core.jupyterWebViewClientFactory")

    fun createClient(editor: Editor): JupyterWebViewClient {
      return EP_NAME.extensionsIfPointIsRegistered.firstNotNullOfOrNull { it.create(editor) }
             ?: error("Failed to create web socket client")
    }
  }
}
