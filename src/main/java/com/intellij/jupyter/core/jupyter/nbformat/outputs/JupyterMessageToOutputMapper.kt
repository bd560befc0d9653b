/*
 * Builds an nbformat-style output object from a kernel message. The message's data object is
 * copied with text/html and text/plain strings split into line arrays, and its metadata is copied
 * as is. An execution count is added only for execute results, and the output type is then set
 * from the message through JacksonUtil.
 */
package com.intellij.jupyter.core.jupyter.nbformat.outputs

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.fasterxml.jackson.databind.node.TextNode
import com.intellij.jupyter.core.jackson
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessage
import com.intellij.jupyter.core.jupyter.nbformat.MimeType
import com.intellij.util.asSafely

/**
 * Utility object for mapping a Jupyter message to an output JSON.
 */
object JupyterMessageToOutputMapper {
  private const val DATA_KEY = "data"
  private const val METADATA_KEY = "metadata"
  private const val EXEC_COUNT_KEY = "execution_count"

  private val TEXT_MIMETYPES = setOf(MimeType.TEXT_HTML.mimeType, MimeType.TEXT_PLAIN.mimeType)

  /**
   * Creates a new output Json for given message.
   *
   * Text mime types in the data are split into lines.
   */
  fun createOutputJson(message: JupyterMessage, isExecuteResult: Boolean = false): ObjectNode {
    val node = jackson.createObjectNode()
    // A missing or non-object data field is passed on as null, so no line splitting happens for
    // it.
    node.set<JsonNode>(DATA_KEY, message.messageContent[DATA_KEY]?.asSafely<ObjectNode>()?.transformTextToLines())
    node.set<JsonNode>(METADATA_KEY, message.messageContent[METADATA_KEY])

    if (isExecuteResult) {
      val execCountNode = message.messageContent[EXEC_COUNT_KEY]
      // A missing count is stored as 0.
      node.put(EXEC_COUNT_KEY, execCountNode?.asLong() ?: 0L)
    }

    with(JacksonUtil) { node.setOutputType(message) }

    return node
  }

  private fun ObjectNode.transformTextToLines(): ObjectNode {
    val newNode = jackson.createObjectNode()
    this.properties().forEach { (mimeType: String, item) ->
      if (mimeType in TEXT_MIMETYPES && item is TextNode) {
        // Only plain string values are split; a value that is already an array or object is copied
        // unchanged by the branch below.
        newNode.set<JsonNode>(mimeType, item.asText().convertToJupyterArray())
      }
      else {
        newNode.replace(mimeType, item)
      }
    }
    return newNode
  }

  private fun String.convertToJupyterArray(): ArrayNode {
    val array = jackson.createArrayNode()
    var lastNewLineIndex = -1
    for ((idx, c) in this.withIndex()) {
      // Each line keeps its trailing newline, and the last piece is taken even without one. For
      // example, "a\nb" gives ["a\n", "b"], "a\n" gives ["a\n"], and an empty string gives an
      // empty array.
      if (c == '\n' || idx == this.lastIndex) {
        val subString = this.substring(lastNewLineIndex + 1, idx + 1)
        array.add(subString)
        lastNewLineIndex = idx
      }
    }
    return array
  }
}
