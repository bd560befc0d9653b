/*
 * Routes the web view's script loader requests to widget script providers and sends each answer
 * back through the web view client, tagged with the request's code. Lookups of one value take the
 * first provider that answers with a non-null result, and list lookups join the results of all
 * providers. initSessionScript sends the base URL and all sources without being asked, while
 * processScript answers one request at a time.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.fus.JupyterFeatureCollectorManager
import com.intellij.jupyter.core.jupyter.connections.execution.core.JupyterNotebookSession
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.models.BackToFrontScriptMessage
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.models.FrontToBackScriptMessage
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.models.ScriptLoaderMessageType
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.models.WidgetScriptSource
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.providers.common.IWidgetScriptSourceProvider
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.providers.local.LocalWidgetScriptSourceProvider
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.client.JupyterWebViewClient
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer

/** Answers the web view's script loader requests for one kernel session, asking its providers in order. */
internal class JupyterWidgetScriptManager(
  private val webViewClient: JupyterWebViewClient,
  private val notebookFile: BackedNotebookVirtualFile,
  session: JupyterNotebookSession,
) : Disposable.Default {
  /**
   * The list order is the order in which providers are asked. Each provider is registered under
   * the manager, so disposing the manager disposes them.
   */
  private val providers: List<IWidgetScriptSourceProvider> = listOf(
    LocalWidgetScriptSourceProvider(notebookFile, session),
  ).onEach { Disposer.register(this, it) }

  /**
   * A kernel restart is passed on to every provider, so each can drop what it has found.
   */
  fun onKernelRestarted() = providers.forEach { it.onKernelRestarted() }

  suspend fun getWidgetScriptSource(moduleName: String, moduleVersion: String, isWebViewOnline: Boolean?): WidgetScriptSource? {
    // The search stops at the first provider with a result, and later providers are not asked.
    // Widget usage is recorded only when a source was found, together with where it came from.
    val found = providers.firstNotNullOfOrNull { it.getWidgetScriptSource(moduleName, moduleVersion, isWebViewOnline) }
    if (found != null) JupyterFeatureCollectorManager.getInstance().collectWidgetUsed(notebookFile.file, moduleName, found.source)
    return found
  }

  /**
   * Results keep the provider order, and each provider's own order inside it.
   */
  suspend fun getWidgetScriptSources(): List<WidgetScriptSource> = providers.flatMap { it.getWidgetScriptSources() }

  fun getBaseUrl(): String? = providers.firstNotNullOfOrNull { it.getBaseUrl() }

  /**
   * A null payload is still sent, so the web view gets an answer even when nothing was found.
   */
  fun reply(type: ScriptLoaderMessageType, payload: Any?) {
    webViewClient.sendMessageToWebView(BackToFrontScriptMessage(type.code, payload))
  }
}

/** Tells the web view, once a session starts, where widget scripts are and which are known. */
internal suspend fun initSessionScript(manager: JupyterWidgetScriptManager) {
  // The base URL goes out before the list of sources.
  manager.reply(ScriptLoaderMessageType.GET_BASE_URL, manager.getBaseUrl())
  manager.reply(ScriptLoaderMessageType.GET_WIDGET_SCRIPT_SOURCES, manager.getWidgetScriptSources())
}

/** Answers one request of the web view with the current session's script manager; without one there is nothing to tell. */
internal suspend fun ScriptLoaderMessageType.processScript(message: FrontToBackScriptMessage, processor: JupyterScriptMessageProcessor) {
  // Without a script manager, the request gets no reply at all.
  val manager = processor.scriptManager ?: return
  val payload: Any? = when (this) {
    // A request with no module name returns before any reply is sent. A missing isOnline flag is
    // passed on as null.
    ScriptLoaderMessageType.GET_WIDGET_SCRIPT_SOURCE ->
      manager.getWidgetScriptSource(message.moduleName ?: return, message.moduleVersion.orEmpty(), message.isOnline)
    ScriptLoaderMessageType.GET_WIDGET_SCRIPT_SOURCES -> manager.getWidgetScriptSources()
    ScriptLoaderMessageType.GET_BASE_URL -> manager.getBaseUrl()
  }
  // Every request that reaches this line gets a reply carrying its own type's code.
  manager.reply(this, payload)
}
