/*
 * Maps nbformat 4 output JSON to the output classes. Readers take fields from an output object,
 * fall back to defaults when a field is missing, and create missing data and metadata objects in
 * place. Creators build an output object inside the given array and wrap it with this schema. The
 * toV4Json extensions copy existing outputs into a fresh array through this schema to get
 * standalone v4 JSON.
 */
package com.intellij.jupyter.core.jupyter.nbformat.schema.v4

import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.jupyter.core.jackson
import com.intellij.jupyter.core.jupyter.nbformat.DisplayDataContainer
import com.intellij.jupyter.core.jupyter.nbformat.JupyterMetadata
import com.intellij.jupyter.core.jupyter.nbformat.JupyterOutputSchema
import com.intellij.jupyter.core.jupyter.nbformat.outputs.JupyterDisplayDataOutput
import com.intellij.jupyter.core.jupyter.nbformat.outputs.JupyterErrorOutput
import com.intellij.jupyter.core.jupyter.nbformat.outputs.JupyterExecuteResultOutput
import com.intellij.jupyter.core.jupyter.nbformat.outputs.JupyterOutput
import com.intellij.jupyter.core.jupyter.nbformat.outputs.JupyterOutputType
import com.intellij.jupyter.core.jupyter.nbformat.outputs.JupyterOutputs
import com.intellij.jupyter.core.jupyter.nbformat.outputs.JupyterOutputsBase
import com.intellij.jupyter.core.jupyter.nbformat.outputs.JupyterStreamOutput
import com.intellij.jupyter.core.jupyter.nbformat.splitToJupyterLines

/**
 * Outputs as nbformat 4 writes them. Multiline text may be one string or a list of lines; new
 * outputs always get lists.
 */
object V4JupyterOutputSchema : JupyterOutputSchema {
  /**
   * A missing output_type is passed on as an empty string, and byValue decides its type.
   */
  override fun getOutputType(json: ObjectNode): JupyterOutputType = JupyterOutputType.byValue(json["output_type"]?.asText().orEmpty())

  override fun getStreamOutputName(json: ObjectNode): String = json["name"]?.asText().orEmpty()

  /**
   * Accepts both stored forms: an array gives one string per element as stored, a single string is
   * split by splitToJupyterLines, and a missing key gives no lines.
   */
  override fun getStreamOutputText(json: ObjectNode): List<String> = when (val text = json["text"]) {
    null -> emptyList()
    is ArrayNode -> text.map { it.asText() }
    else -> text.asText().splitToJupyterLines()
  }

  /**
   * A missing execution_count gives 0, and so does a JSON null, because asInt returns 0 for it.
   */
  override fun getExecutionCount(json: ObjectNode): Int = json["execution_count"]?.asInt() ?: 0

  override fun getDisplayDataOutputData(json: ObjectNode): DisplayDataContainer = DisplayDataContainer(json.objectChild("data"))

  override fun getMetadata(json: ObjectNode): JupyterMetadata = JupyterMetadata(json.objectChild("metadata"))

  override fun createErrorOutput(root: ArrayNode, ename: String, evalue: String, traceback: List<String>): JupyterErrorOutput {
    // The error object is appended to root first and then filled in. Its traceback is always an
    // array, which is empty when the list is empty.
    val json = root.addObject().put("output_type", JupyterOutputType.ERROR.value).put("ename", ename).put("evalue", evalue)
    json.putArray("traceback").also { array -> traceback.forEach { array.add(it) } }
    return JupyterErrorOutput(json, this)
  }

  override fun createStreamOutput(root: ArrayNode, name: String, text: List<String>): JupyterStreamOutput {
    val json = root.addObject().put("output_type", JupyterOutputType.STREAM.value).put("name", name)
    // Lines are stored exactly as given; no line breaks are added between them.
    json.putArray("text").also { array -> text.forEach { array.add(it) } }
    return JupyterStreamOutput(json, this)
  }

  /**
   * A null indexOfDisplay appends the output; an index inserts it there and shifts the later
   * outputs.
   */
  override fun createDisplayDataOutput(root: ArrayNode, indexOfDisplay: Int?): JupyterDisplayDataOutput =
    JupyterDisplayDataOutput(root.newOutput(JupyterOutputType.DISPLAY_DATA, indexOfDisplay), this)

  /**
   * Execute results are always appended, and put sets execution_count on the object that is
   * already in the array.
   */
  override fun createExecuteResultOutput(root: ArrayNode, executionCount: Int): JupyterExecuteResultOutput =
    JupyterExecuteResultOutput(root.newOutput(JupyterOutputType.EXECUTE_RESULT, null).put("execution_count", executionCount), this)

  private fun ArrayNode.newOutput(type: JupyterOutputType, index: Int?): ObjectNode {
    // The object gets empty data and metadata before it is added, so readers find both objects
    // from the start.
    val json = jackson.createObjectNode().put("output_type", type.value)
    json.putObject("data")
    json.putObject("metadata")
    if (index == null) add(json) else insert(index, json)
    return json
  }

  /**
   * When the key is missing or holds a non-object, it is replaced by a new empty object, so
   * reading data or metadata can change the JSON.
   */
  private fun ObjectNode.objectChild(key: String): ObjectNode = get(key) as? ObjectNode ?: putObject(key)
}

/**
 * A new nbformat 4 JSON of this output, made by copying it through the v4 schema; a display
 * output's copy shares its transient object.
 */
fun JupyterOutput.toV4Json(): ObjectNode {
  // Copying into a fresh array through the v4 schema gives this output as a v4 object, detached
  // from its source array.
  val array = jackson.createArrayNode()
  copyTo(JupyterOutputsBase(array, V4JupyterOutputSchema), null)
  // The cast relies on copyTo having added one object at index 0.
  return array[0] as ObjectNode
}

/**
 * A new nbformat 4 JSON array of these outputs.
 */
fun JupyterOutputs.toV4Json(): ArrayNode = jackson.createArrayNode().also { copyTo(JupyterOutputsBase(it, V4JupyterOutputSchema)) }
