/*
 * Each provider can look up one widget module or list all of them, give a base URL, and forget
 * what it cached on a kernel restart. A null result from a lookup lets the manager ask the next
 * provider.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.providers.common

import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.models.WidgetScriptSource
import com.intellij.openapi.Disposable

/** A place that widget scripts can be loaded from. */
interface IWidgetScriptSourceProvider : Disposable.Default {
  fun onKernelRestarted()

  suspend fun getWidgetScriptSource(moduleName: String, moduleVersion: String, isWebViewOnline: Boolean?): WidgetScriptSource?

  suspend fun getWidgetScriptSources(): List<WidgetScriptSource>

  fun getBaseUrl(): String?
}
