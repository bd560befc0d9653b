package com.intellij.jupyter.core.jupyter.nbformat

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.jupyter.core.jackson
import com.intellij.jupyter.core.jupyter.nbformat.metadata.ExecutionTimeMetadata
import com.intellij.jupyter.core.jupyter.nbformat.outputs.JupyterOutputs
import com.intellij.jupyter.core.jupyter.nbformat.outputs.JupyterOutputsBase
import com.intellij.jupyter.core.jupyter.nbformat.schema.v4.V4JupyterOutputSchema
import org.jetbrains.plugins.notebooks.psi.jupyter.nbformat.JupyterCellType
import org.jetbrains.plugins.notebooks.psi.jupyter.nbformat.types.JupyterCellTypeProvider
import java.time.ZonedDateTime
import java.util.UUID

/**
 * One cell of a [JupyterNotebook]. Only code cells (also SQL and data input cells, which nbformat
 * stores as code) write outputs and an execution count.
 */
class JupyterCell(
  var cellType: JupyterCellType = JupyterCellType.CODE,
  var source: String = "",
  val metadata: JupyterMetadata = JupyterMetadata(jackson.createObjectNode()),
  /**
   * Read from the file, or made up for a cell without one; written only from nbformat 4.5 on.
   */
  var id: String = UUID.randomUUID().toString().replace("-", "").take(8),
) {
  /**
   * Written only for code cells, and as JSON null when unset.
   */
  var executionCount: Int? = null

  val cellTypeProvider: JupyterCellTypeProvider
    get() = JupyterCellTypeProvider.of(cellType)

  /**
   * When the cell's last run started, kept in the metadata under "ExecuteTime"; setting it drops
   * the end time of the run before.
   */
  var executionStartTime: ZonedDateTime?
    get() = executionTime().startTime?.let { ExecutionTimeMetadata.parseExecutionMetadata(it) }
    set(value) = setExecutionTime(ExecutionTimeMetadata(ExecutionTimeMetadata.formattingExecutionTime(value), null))

  /**
   * Setting the end time keeps the start time.
   */
  var executionEndTime: ZonedDateTime?
    get() = executionTime().endTime?.let { ExecutionTimeMetadata.parseExecutionMetadata(it) }
    set(value) = setExecutionTime(executionTime().copy(endTime = ExecutionTimeMetadata.formattingExecutionTime(value)))

  /**
   * Missing or malformed "ExecuteTime" metadata reads as empty times instead of failing.
   */
  private fun executionTime(): ExecutionTimeMetadata =
    runCatching { ExecutionTimeMetadata.createExecutionMetadata(metadata.getJsonNode(ExecutionTimeMetadata.keyExecutionTimeMeta)) }
      .getOrElse { ExecutionTimeMetadata() }

  private fun setExecutionTime(time: ExecutionTimeMetadata) {
    // An all-empty time removes the key rather than writing an empty object.
    metadata.setJsonNode(ExecutionTimeMetadata.keyExecutionTimeMeta,
                         if (time == ExecutionTimeMetadata()) null else jackson.valueToTree<ObjectNode>(time))
  }

  /**
   * Null when the cell has no outputs.
   */
  var outputs: JupyterOutputs? = null
    set(value) {
      // This is an identity check: assigning the same object keeps the raw array, while any other
      // value makes toJson write from the new outputs.
      if (value !== field) outputsJson = null
      field = value
    }

  // The output array read from the file, kept as it is while the outputs made over it are in use.
  private var outputsJson: ArrayNode? = null

  // Keys of the cell's JSON that the model does not know, such as "attachments".
  private val otherJson: ObjectNode = jackson.createObjectNode()

  /**
   * Takes what a saved cell holds besides its type and source: id, metadata, execution count,
   * outputs and unknown keys.
   */
  internal fun takeSavedParts(saved: JupyterCell) {
    id = saved.id
    saved.metadata.copyTo(metadata)
    executionCount = saved.executionCount
    outputs = saved.outputs
    // Must come after the outputs assignment, whose setter clears outputsJson.
    outputsJson = saved.outputsJson
    otherJson.setAll<JsonNode>(saved.otherJson)
  }

  internal fun toJson(withId: Boolean): ObjectNode = jackson.createObjectNode().also {
    // Unknown keys go in first; known keys put afterwards replace any of the same name.
    it.setAll<JsonNode>(otherJson)
    it.put("cell_type", cellType.value)
    if (withId) it.put("id", id)
    it.set<JsonNode>("metadata", metadata.content)
    it.putArray("source").also { array -> source.splitToJupyterLines().forEach { line -> array.add(line) } }
    // Types are compared by their stored nbformat type string, so every type stored as code writes
    // outputs and a count.
    if (cellType.value == JupyterCellType.CODE.value) {
      it.put("execution_count", executionCount)
      // The raw array from the file comes first, so outputs untouched since reading are written
      // back as read; then the outputs' JSON; then an empty array.
      it.set<JsonNode>("outputs", outputsJson ?: outputs?.json ?: jackson.createArrayNode())
    }
  }

  internal companion object {
    private val KNOWN_KEYS = setOf("cell_type", "id", "metadata", "source", "execution_count", "outputs")

    fun fromJson(json: ObjectNode): JupyterCell {
      // A missing or unknown cell_type ends up as RAW.
      val type = json["cell_type"]?.asText()
      val metadata = JupyterMetadata(json["metadata"] as? ObjectNode ?: jackson.createObjectNode())
      // A data input cell is a code cell with data input metadata.
      val cell = JupyterCell(
        if (type == "code" && metadata.getObject("data_input") != null) JupyterCellType.DATA_INPUT
        else JupyterCellType.entries.firstOrNull { it.value == type } ?: JupyterCellType.RAW,
        json["source"].joinedText(),
        metadata,
      )
      // A non-text id is ignored and the made-up id is kept.
      json["id"]?.takeIf { it.isTextual }?.let { cell.id = it.asText() }
      // A non-number, such as null, leaves the count null; asInt drops a fraction, so 3.7 gives 3.
      cell.executionCount = json["execution_count"]?.takeIf { it.isNumber }?.asInt()
      (json["outputs"] as? ArrayNode)?.let {
        cell.outputs = JupyterOutputsBase(it, V4JupyterOutputSchema)
        // Must follow the outputs assignment, whose setter clears outputsJson.
        cell.outputsJson = it
      }
      // Unknown keys are kept so toJson writes them back.
      json.properties().filter { it.key !in KNOWN_KEYS }.forEach { cell.otherJson.set<JsonNode>(it.key, it.value) }
      return cell
    }

    private fun JsonNode?.joinedText(): String = when {
      // A missing source gives "".
      this == null -> ""
      // Lines are joined with no separator, as each one keeps its own "\n".
      this is ArrayNode -> joinToString("") { it.asText() }
      else -> asText()
    }
  }
}

/**
 * Splits text into lines as nbformat stores them, each keeping its "\n": "a\nb" gives ["a\n", "b"],
 * "" gives [].
 */
internal fun String.splitToJupyterLines(): List<String> {
  val lines = mutableListOf<String>()
  var start = 0
  // Empty text never enters the loop, which gives [].
  while (start < length) {
    // The end lies just past the '\n', so it stays in the line; the last line has none unless the
    // text ends in "\n", so "a\n" gives ["a\n"].
    val end = indexOf('\n', start).let { if (it < 0) length else it + 1 }
    lines += substring(start, end)
    start = end
  }
  return lines
}
