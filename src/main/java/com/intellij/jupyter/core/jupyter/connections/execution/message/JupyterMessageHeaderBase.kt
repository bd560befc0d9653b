/*
 * Backs each header property directly with the JSON node, so every setter writes into node and
 * every getter reads from it again. The field names come from the schema rather than being fixed
 * here.
 */
package com.intellij.jupyter.core.jupyter.connections.execution.message

import com.fasterxml.jackson.databind.node.ObjectNode

/** A header read from and written to its JSON node, under the field names of [headerSchema]. */
internal class JupyterMessageHeaderBase(val node: ObjectNode,
                                        private val headerSchema: JupyterProtocolSchema.JupyterProtocolHeaderSchema) : JupyterMessageHeader {
  /**
   * A missing id reads as an empty string, never as null.
   */
  override var messageId: String
    get() = node[headerSchema.messageIdFieldName]?.asText() ?: ""
    set(value) { node.put(headerSchema.messageIdFieldName, value) }

  var username: String?
    get() = node[headerSchema.usernameFieldName]?.asText()
    set(value) { node.put(headerSchema.usernameFieldName, value) }

  /**
   * Only a string value counts. A null set here is stored as JSON null, and that reads back as
   * null, as a number would.
   */
  override var sessionId: String?
    get() = node[headerSchema.sessionFieldName]?.takeIf { it.isTextual }?.asText()
    set(value) { node.put(headerSchema.sessionFieldName, value) }

  var date: String?
    get() = node[headerSchema.dateFieldName]?.asText()
    set(value) { node.put(headerSchema.dateFieldName, value) }

  /**
   * A missing or unlisted msg_type reads as UNKNOWN. Setting a type writes its wire value, for
   * example "execute_reply".
   */
  override var messageType: JupyterMessageType
    get() = JupyterMessageType.fromValue(node[headerSchema.messageTypeFieldName]?.asText())
    set(value) { node.put(headerSchema.messageTypeFieldName, value.value) }

  var version: String?
    get() = node[headerSchema.versionFieldName]?.asText()
    set(value) { node.put(headerSchema.versionFieldName, value) }

  override fun toString(): String = node.toString()
}
