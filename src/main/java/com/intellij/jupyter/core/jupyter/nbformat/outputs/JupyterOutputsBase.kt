/*
 * Keeps a cell's outputs as a Jackson array and turns kernel messages into entries of that array.
 * Reads wrap each object element in a typed output chosen by the schema, and writes go through the
 * schema's create methods, which are handed the same array. Stream messages extend the last output
 * when it is a stream of the same name. Messages of type update_display_data replace an earlier
 * display_data entry at its position instead of appending.
 */
package com.intellij.jupyter.core.jupyter.nbformat.outputs

import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.jupyter.core.jackson
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessage
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessageType
import com.intellij.jupyter.core.jupyter.connections.execution.message.displayId
import com.intellij.jupyter.core.jupyter.nbformat.JupyterOutputSchema
import com.intellij.jupyter.core.jupyter.nbformat.schema.v4.toV4Json

class JupyterOutputsBase(private val root: ArrayNode = jackson.createArrayNode(), private val schema: JupyterOutputSchema) : JupyterOutputs {

  /**
   * Computed by toV4Json on every access rather than stored.
   */
  override val json: ArrayNode get() = toV4Json()

  override fun getOutputs(): List<JupyterOutput> {
    // Elements that are not objects are skipped, so list indexes match root indexes only while
    // root holds objects alone; the update path relies on that match when it removes by index.
    return root.asSequence()
      .filter { it is ObjectNode }
      .map { it as ObjectNode }
      .map { fromOutput(it, schema) }
      .toList()
  }

  override fun update(message: JupyterMessage) {
    when (message.header.messageType) {
      JupyterMessageType.STREAM -> updateStreamOutput(message)
      JupyterMessageType.UPDATE_DISPLAY_DATA -> {
        // A message that yields no output leaves the list unchanged.
        val output = fromMessage(message) ?: return
        val displayId = message.displayId

        // With a display id only the output carrying that id is replaced; without one, the last display_data output is.
        val previousDisplayDataOutputIndex = displayId?.let { id -> getOutputs().indexOfLast { (it as? JupyterDisplayDataOutput)?.displayId == id } }
                                               ?: getOutputs().indexOfLast { it.outputType == JupyterOutputType.DISPLAY_DATA }

        // An index of -1 means no match, and the update is then appended. Example: outputs
        // [stream, display_data] and no display id give index 1.
        if (previousDisplayDataOutputIndex >= 0) {
          // The old entry is removed first and its position is passed to copyTo, so the
          // replacement can take the same slot.
          root.remove(previousDisplayDataOutputIndex)
          output.copyTo(this, previousDisplayDataOutputIndex)
        }
        else {
          output.copyTo(this, null)
        }
      }
      else -> fromMessage(message)?.copyTo(this, null)
    }
  }

  /**
   * Appends each output to the target in list order.
   */
  override fun copyTo(outputs: JupyterOutputs) {
    getOutputs().forEach {
      it.copyTo(outputs, null)
    }
  }

  override fun clear() {
    root.removeAll()
  }

  override fun createErrorOutput(ename: String, evalue: String, traceback: List<String>): JupyterErrorOutput =
    schema.createErrorOutput(root, ename, evalue, traceback)

  override fun createStreamOutput(name: String, text: List<String>): JupyterStreamOutput =
    schema.createStreamOutput(root, name, text)

  override fun createDisplayDataOutput(indexOfDisplay: Int?, init: JupyterDisplayDataOutput.() -> Unit): JupyterDisplayDataOutput =
    schema.createDisplayDataOutput(root, indexOfDisplay).apply(init)

  override fun createExecuteResultOutput(executionCount: Int, init: JupyterExecuteResultOutput.() -> Unit): JupyterExecuteResultOutput =
    schema.createExecuteResultOutput(root, executionCount).apply(init)

  override fun replaceOutputs(outputs: List<JupyterOutput>) {
    clear()
    outputs.forEach { it.copyTo(this, null) }
  }

  /**
   * Deep copy, so edits to either object's array do not reach the other.
   */
  override fun copy(): JupyterOutputs = JupyterOutputsBase(root.deepCopy(), schema)

  private fun updateStreamOutput(message: JupyterMessage): JupyterStreamOutput {
    val stream = message.messageContent["name"].asText()
    val text = message.messageContent["text"].asText()

    val lastOutput = getOutputs().lastOrNull()
    // For example, stdout then stderr gives two entries, while stdout then stdout gives one.
    return if (lastOutput !is JupyterStreamOutput || lastOutput.name != stream) {
      JupyterStreamOutput.fromMessage(message).copyTo(this, null)
    } else {
      // Writes into the existing text array inside root, so nothing has to be re-added.
      lastOutput.appendString(text)
      lastOutput
    }
  }

  /**
   * Jackson nodes compare by content, so two instances with equal JSON and schema are equal.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as JupyterOutputsBase

    if (root != other.root) return false
    if (schema != other.schema) return false

    return true
  }

  override fun hashCode(): Int {
    var result = root.hashCode()
    result = 31 * result + schema.hashCode()
    return result
  }

  companion object {
    /**
     * Message types outside these five give null, which update treats as nothing to add.
     */
    fun fromMessage(message: JupyterMessage): JupyterOutput? =
      when (message.header.messageType) {
        JupyterMessageType.STREAM -> JupyterStreamOutput.fromMessage(message)
        JupyterMessageType.EXECUTE_RESULT -> JupyterExecuteResultOutput.fromMessage(message)
        JupyterMessageType.DISPLAY_DATA -> JupyterDisplayDataOutput.fromMessage(message)
        JupyterMessageType.UPDATE_DISPLAY_DATA -> JupyterDisplayDataOutput.fromMessage(message)
        JupyterMessageType.ERROR -> JupyterErrorOutput.fromMessage(message)
        else -> null
      }

    /**
     * The when has no else branch because it covers every JupyterOutputType, so adding a type
     * forces a new branch here.
     */
    internal fun fromOutput(json: ObjectNode, schema: JupyterOutputSchema): JupyterOutput =
      when (schema.getOutputType(json)) {
        JupyterOutputType.STREAM -> JupyterStreamOutput(json, schema)
        JupyterOutputType.EXECUTE_RESULT -> JupyterExecuteResultOutput(json, schema)
        JupyterOutputType.DISPLAY_DATA -> JupyterDisplayDataOutput(json, schema)
        JupyterOutputType.ERROR -> JupyterErrorOutput(json, schema)
      }
  }
}
