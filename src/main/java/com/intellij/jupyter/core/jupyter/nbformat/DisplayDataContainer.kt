package com.intellij.jupyter.core.jupyter.nbformat

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.jupyter.core.jupyter.nbformat.outputs.JacksonUtil

/**
 * The "data" object of a display_data or execute_result output: mime type to value.
 */
class DisplayDataContainer(val json: ObjectNode) {
  /**
   * The text/plain value, with a list of lines joined; null when there is none.
   */
  val textPlain: String?
    get() = with(JacksonUtil) { json.getMime(MimeType.TEXT_PLAIN) }

  /**
   * The mime types present, in the order of the JSON.
   */
  val items: List<String>
    get() = json.properties().map { it.key }

  fun has(mime: String): Boolean = json.has(mime)

  /**
   * The node itself is returned, so changing it changes this data.
   */
  fun getAsJsonNode(mime: String): JsonNode? = json[mime]

  /**
   * The value as its lines: a list of strings as it is, a string split after each "\n"; null when
   * absent or of another kind.
   */
  fun getAsMultiline(mime: String): List<String>? = when (val node = json[mime]) {
    is ArrayNode -> node.map { it.asText() }
    // An absent key gives null here; a present JSON null is not textual, so the last branch also
    // gives null.
    null -> null
    else -> if (node.isTextual) node.asText().splitToJupyterLines() else null
  }

  /**
   * The value as one string, a list of lines joined; null when absent or of another kind.
   */
  fun getAsString(mime: String): String? = getAsMultiline(mime)?.joinToString("")

  /**
   * A deep copy of the data as nbformat 4 writes it.
   */
  fun toV4Json(): ObjectNode = json.deepCopy()

  /**
   * Makes [other] hold a deep copy of this data.
   */
  fun copyTo(other: DisplayDataContainer) {
    // Cleared first, so keys that this data lacks are removed from [other].
    other.json.removeAll()
    // Values are deep-copied, so later edits to either container do not reach the other.
    json.properties().forEach { (key, value) -> other.json.set<JsonNode>(key, value.deepCopy()) }
  }
}
