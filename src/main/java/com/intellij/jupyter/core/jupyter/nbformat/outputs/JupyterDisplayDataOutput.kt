/*
 * Wraps a display_data output's JSON, which is read through a schema. The data and metadata are
 * fetched again from the root on each access. Copying rebuilds the output inside another
 * JupyterOutputs. The display id is kept in the node's transient object, not in the saved fields.
 */
package com.intellij.jupyter.core.jupyter.nbformat.outputs

import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessage
import com.intellij.jupyter.core.jupyter.connections.execution.message.displayId
import com.intellij.jupyter.core.jupyter.nbformat.DisplayDataContainer
import com.intellij.jupyter.core.jupyter.nbformat.JupyterMetadata
import com.intellij.jupyter.core.jupyter.nbformat.JupyterOutputSchema
import com.intellij.jupyter.core.jupyter.nbformat.schema.v4.V4JupyterOutputSchema
import com.intellij.jupyter.core.transientObject

open class JupyterDisplayDataOutput(json: ObjectNode, outputSchema: JupyterOutputSchema) : JupyterOutputBase(json, outputSchema) {

  /**
   * This has no backing field; each read goes through the schema, so changes to root show up right
   * away.
   */
  val data: DisplayDataContainer
    get() = schema.getDisplayDataOutputData(root)

  val metadata: JupyterMetadata
    get() = schema.getMetadata(root)

  override fun getTextForCopy(): String? = data.textPlain

  /**
   * The new output gets this output's data and metadata. It also gets the same transient object,
   * so the display id moves to the copy as well.
   */
  override fun copyTo(outputs: JupyterOutputs, indexOfDisplay: Int?): JupyterOutput =
    outputs.createDisplayDataOutput(indexOfDisplay) {
      data.copyTo(it.data)
      metadata.copyTo(it.metadata)

      it.root.transientObject = root.transientObject
    }

  /**
   * If the node has no transient object, the getter returns null and the setter does nothing.
   */
  var displayId: String?
    get() = json.transientObject?.get("display_id")?.asText()
    set(value) {
      json.transientObject?.put("display_id", value)
    }

  companion object {
    /**
     * @see JupyterMessageType.DISPLAY_DATA
     */
    fun fromMessage(message: JupyterMessage): JupyterDisplayDataOutput {
      // Assumes the v4 schema. The display id from the message is stored after the JSON is built.
      return JupyterDisplayDataOutput(JupyterMessageToOutputMapper.createOutputJson(message, false), V4JupyterOutputSchema).also {
        it.displayId = message.displayId
      }
    }
  }
}
