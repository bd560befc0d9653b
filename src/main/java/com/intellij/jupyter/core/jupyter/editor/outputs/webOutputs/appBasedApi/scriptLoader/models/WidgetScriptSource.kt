package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.models

/** Where a widget module's script comes from; [scriptUri] is null when it was not found. */
data class WidgetScriptSource(val moduleName: String, val source: Source, val scriptUri: String?) {
  /**
   * Only local sources exist; this value is what usage collection records.
   */
  enum class Source { LOCAL }
}
