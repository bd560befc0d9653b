package com.intellij.jupyter.core.jupyter.nbformat.outputs

import com.fasterxml.jackson.databind.node.ArrayNode
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessage

/**
 * Responsible for handling all operations with outputs manager.
 */
interface JupyterOutputs {
  /**
   * Returns a list of all current outputs.
   */
  fun getOutputs(): List<JupyterOutput>

  /**
   * Returns a json representation of all outputs.
   */
  val json: ArrayNode?

  /**
   * Updates the outputs based on received [JupyterMessage].
   */
  fun update(message: JupyterMessage)

  /**
   * Copies current outputs into other [JupyterOutputs].
   */
  fun copyTo(outputs: JupyterOutputs)

  /**
   * Clear all outputs.
   */
  fun clear()

  /**
   * Each create method builds an output bound to this instance; whether it is also added is up to
   * the implementation.
   */
  fun createErrorOutput(ename: String, evalue: String, traceback: List<String>): JupyterErrorOutput

  fun createStreamOutput(name: String, text: List<String>): JupyterStreamOutput

  /**
   * The init callback lets the caller fill data and metadata on the new output.
   */
  fun createDisplayDataOutput(indexOfDisplay: Int?, init: (JupyterDisplayDataOutput) -> Unit): JupyterDisplayDataOutput

  fun createExecuteResultOutput(executionCount: Int, init: (JupyterExecuteResultOutput) -> Unit): JupyterExecuteResultOutput

  /**
   * Replaces the whole current list with the given outputs.
   */
  fun replaceOutputs(outputs: List<JupyterOutput>)

  /**
   * Creates a copy of outputs in separate instance with own lifetime.
   * Original instance is not changed.
   */
  fun copy(): JupyterOutputs
}
