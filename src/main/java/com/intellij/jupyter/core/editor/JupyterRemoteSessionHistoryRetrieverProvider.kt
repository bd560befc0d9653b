package com.intellij.jupyter.core.editor

import com.intellij.jupyter.core.jupyter.connections.execution.core.JupyterNotebookSession
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName

/**
 * Gives, for a session reconnected to a remote kernel, what fetches the outputs the kernel produced while no
 * editor was connected (extension point `remoteSessionHistoryRetrieverProvider`).
 */
interface JupyterRemoteSessionHistoryRetrieverProvider {
  fun interface Retriever {
    suspend fun retrieveHistory()
  }

  /**
   * Null when this provider does not handle the session.
   */
  fun createRetriever(session: JupyterNotebookSession, editor: Editor): Retriever?

  companion object {
    private val EP = ExtensionPointName<JupyterRemoteSessionHistoryRetrieverProvider>("com.intellij.jupyter.core.remoteSessionHistoryRetrieverProvider")

    // The first non-null retriever in extension order wins. Null when no provider handles the
    // session.
    fun getRetriever(session: JupyterNotebookSession, editor: Editor): Retriever? =
      EP.extensionList.firstNotNullOfOrNull { it.createRetriever(session, editor) }
  }
}
