package com.intellij.jupyter.core.jupyter.nbformat.outputs

import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * Represents a single Jupyter output.
 *
 * Works as a facade over the [JupyterOutputSchema] (see implementations for more details),
 * to mirror the objects and their usage.
 */
interface JupyterOutput {

  val outputType: JupyterOutputType

  val json: ObjectNode

  /**
   * Null means the output offers no text to copy.
   */
  fun getTextForCopy(): String? = null

  /**
   * Creates a copy of this output for [outputs].
   */
  fun copyTo(outputs: JupyterOutputs, indexOfDisplay: Int?): JupyterOutput
}
