package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/** Where the web view lays out one output: its [top] in the page and its [height], in pixels. */
data class CellOutputBounds @JsonCreator constructor(
  @JsonProperty("id") val id: String,
  @JsonProperty("height") val height: Int,
  @JsonProperty("top") val top: Int,
)
