package com.intellij.jupyter.core.jupyter.nbformat

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * Keyed access to a JSON object; changes go straight to [content].
 */
abstract class JupyterMetadataAwareBase {
  abstract val content: ObjectNode

  fun getJsonNode(key: String): JsonNode? = content[key]

  /**
   * Null when the value is absent or not a number.
   */
  fun getDouble(key: String): Double? = content[key]?.takeIf { it.isNumber }?.asDouble()

  /**
   * A null value removes the key.
   */
  fun setJsonNode(key: String, value: JsonNode?) {
    // Removing the key, rather than storing a JSON null, keeps it out of the written file.
    if (value == null) content.remove(key) else content.set<JsonNode>(key, value)
  }

  /**
   * Also null when the key holds a value that is not an object, such as an array.
   */
  fun getObject(key: String): JupyterMetadata? = (content[key] as? ObjectNode)?.let { JupyterMetadata(it) }

  /**
   * A non-object value already under [key] is replaced by a new empty object.
   */
  fun getOrCreateObject(key: String): JupyterMetadata = getObject(key) ?: JupyterMetadata(content.putObject(key))
}

/**
 * Metadata of a notebook, a cell or an output. Keys the plug-in does not know are kept as they are.
 */
class JupyterMetadata(override val content: ObjectNode) : JupyterMetadataAwareBase() {
  /**
   * Makes [other] hold a deep copy of this metadata.
   */
  fun copyTo(other: JupyterMetadata) {
    // Cleared first so that keys only [other] had do not survive. Deep copies keep later edits on
    // either side from reaching the other.
    other.content.removeAll()
    content.properties().forEach { (key, value) -> other.content.set<JsonNode>(key, value.deepCopy()) }
  }
}
