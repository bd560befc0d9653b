package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.messages

import com.fasterxml.jackson.databind.JsonNode

/** One output for the web view: its id, its display data, its index among the notebook's web outputs. */
class Output(val id: String, val output: JsonNode, val index: Int, val isTrusted: Boolean)
