package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/** A script loader request of the web view; [code] names a [ScriptLoaderMessageType]. */
class FrontToBackScriptMessage @JsonCreator constructor(
  @JsonProperty("code") val code: String,
  @JsonProperty("moduleName") val moduleName: String? = null,
  @JsonProperty("moduleVersion") val moduleVersion: String? = null,
  @JsonProperty("isOnline") val isOnline: Boolean? = null,
)
