package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.models

/** The script loader requests, by their wire [code]. */
enum class ScriptLoaderMessageType(val code: String) {
  /** The source of one widget module's script. */
  GET_WIDGET_SCRIPT_SOURCE("getWidgetScriptSource"),

  /** The sources of all widget scripts known. */
  GET_WIDGET_SCRIPT_SOURCES("getWidgetScriptSources"),

  /** The base URL that widget scripts are loaded from. */
  GET_BASE_URL("getBaseUrl"),
}
