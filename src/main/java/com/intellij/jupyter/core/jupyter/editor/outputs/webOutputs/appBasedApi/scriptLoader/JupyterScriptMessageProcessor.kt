/*
 * Handles script-loader messages that the web view sends for one notebook file, and keeps a
 * JupyterWidgetScriptManager tied to that notebook's session. On construction it listens for
 * session creation and deletion, and also picks up a session that already exists. A manager is
 * therefore made whether the session starts before or after the processor. Incoming messages are
 * matched to a ScriptLoaderMessageType by code and handled through launchIO. The processor itself
 * is passed along so the handler can reach scriptManager.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader

import com.fasterxml.jackson.databind.JsonNode
import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.executor.JupyterExecutionListener
import com.intellij.jupyter.core.executor.JupyterExecutionManager
import com.intellij.jupyter.core.jupyter.connections.execution.core.JupyterNotebookSession
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.models.FrontToBackScriptMessage
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.models.ScriptLoaderMessageType
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.utils.launchIO
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.client.JupyterWebViewClient
import com.intellij.jupyter.core.jupyter.messages.processors.JupyterMessageProcessor
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer

internal class JupyterScriptMessageProcessor(
  project: Project,
  private val webViewClient: JupyterWebViewClient,
  private val notebookFile: BackedNotebookVirtualFile)
  : JupyterMessageProcessor<FrontToBackScriptMessage>("ScriptManagerMessage", FrontToBackScriptMessage::class.java) {
  /**
   * Null while no session is live for this notebook. It is set on each session creation and
   * cleared on deletion, so readers must handle null.
   */
  internal var scriptManager: JupyterWidgetScriptManager? = null

  init {
    JupyterExecutionListener.register(webViewClient, object : JupyterExecutionListener {
      override suspend fun sessionCreated(session: JupyterNotebookSession) {
        if (session.virtualFile == notebookFile) {
          initSession(session)
        }
      }
      override suspend fun sessionDeleted(session: JupyterNotebookSession) {
        if (session.virtualFile == notebookFile) {
          // Returns early when no manager exists, so a deletion without a prior creation does
          // nothing.
          val manager = scriptManager ?: return
          thisLogger().trace("Dispose session $session")
          Disposer.dispose(manager)
          scriptManager = null
        }
      }
    })

    val existsSession = JupyterExecutionManager.getInstance(project, notebookFile).session
    existsSession?.let { initSession(it) }
  }

  override fun process(dataFromMessage: FrontToBackScriptMessage,
                       buffers: List<String?>,
                       metadata: JsonNode) {
    // An unknown code is dropped silently, and buffers and metadata are not used here.
    val scriptCode = ScriptLoaderMessageType.entries.firstOrNull { it.code == dataFromMessage.code } ?: return
    thisLogger().trace("Requested script code $scriptCode")
    launchIO { scriptCode.processScript(dataFromMessage, this@JupyterScriptMessageProcessor) }
  }

  private fun initSession(session: JupyterNotebookSession) {
    thisLogger().trace("Init script manager for session $session")
    val manager = JupyterWidgetScriptManager(webViewClient, notebookFile, session)
    // Registering under webViewClient disposes the manager when the client is disposed, even if
    // sessionDeleted never fires.
    Disposer.register(webViewClient, manager)
    scriptManager = manager

    launchIO { initSessionScript(manager) }
  }
}
