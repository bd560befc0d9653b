package com.intellij.jupyter.core.jupyter.nbformat

import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.jupyter.core.jupyter.nbformat.outputs.JupyterDisplayDataOutput
import com.intellij.jupyter.core.jupyter.nbformat.outputs.JupyterErrorOutput
import com.intellij.jupyter.core.jupyter.nbformat.outputs.JupyterExecuteResultOutput
import com.intellij.jupyter.core.jupyter.nbformat.outputs.JupyterOutputType
import com.intellij.jupyter.core.jupyter.nbformat.outputs.JupyterStreamOutput

/**
 * Reads the parts of an output's JSON and builds new outputs, for one version of nbformat. The
 * create methods append the new output's JSON to the given output array.
 */
interface JupyterOutputSchema {
  /**
   * Readers take one output's own JSON. Creators take the outputs array of a cell and return a
   * wrapper around the new element.
   */
  fun getOutputType(json: ObjectNode): JupyterOutputType

  fun getStreamOutputName(json: ObjectNode): String

  fun getStreamOutputText(json: ObjectNode): List<String>

  fun getExecutionCount(json: ObjectNode): Int

  fun getDisplayDataOutputData(json: ObjectNode): DisplayDataContainer

  fun getMetadata(json: ObjectNode): JupyterMetadata

  /**
   * [traceback] lines are stored in the given order.
   */
  fun createErrorOutput(root: ArrayNode, ename: String, evalue: String, traceback: List<String>): JupyterErrorOutput

  fun createStreamOutput(root: ArrayNode, name: String, text: List<String>): JupyterStreamOutput

  /**
   * Inserts at [indexOfDisplay], or appends when it is null.
   */
  fun createDisplayDataOutput(root: ArrayNode, indexOfDisplay: Int?): JupyterDisplayDataOutput

  /**
   * Always appended. [executionCount] is stored in the new output's JSON.
   */
  fun createExecuteResultOutput(root: ArrayNode, executionCount: Int): JupyterExecuteResultOutput
}
