/*
 * Holds a protocol message as its JSON tree plus binary buffers and converts it to and from
 * WebSocket frames. create builds a new tree with an empty parent header, while fromString and
 * fromBytes parse text and binary frames. serialize writes a text frame when there are no buffers
 * and the binary layout otherwise.
 */
package com.intellij.jupyter.core.jupyter.connections.execution.message

import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.jupyter.core.jackson
import java.nio.ByteBuffer

/**
 * A message over its wire JSON (header, parent_header, metadata, content, channel) and its binary
 * buffers; headers and content are live views of [json].
 */
internal class JupyterMessageBase(override val json: ObjectNode,
                                  override val buffers: List<ByteArray>,
                                  val schema: JupyterProtocolSchema) : JupyterMessage {
  private val headerSchema = JupyterProtocolSchema.JupyterProtocolHeaderSchema()

  /**
   * A missing header or content object is added to json, so later writes through these views
   * appear when the message is serialized.
   */
  override val header: JupyterMessageHeader = JupyterMessageHeaderBase(objectField(schema.headerFieldName), headerSchema)

  override val parentHeader: JupyterMessageHeader?
    get() = (json[schema.parentHeaderFieldName] as? ObjectNode)?.takeIf { !it.isEmpty }?.let { JupyterMessageHeaderBase(it, headerSchema) }

  override val messageContent: ObjectNode = objectField(schema.contentFieldName)

  override val channel: JupyterMessageChannel?
    get() = JupyterMessageChannel.fromValue(json[schema.channelFieldsName]?.asText())

  override fun serialize(): WebSocketMessage = serialize(json, buffers)

  override fun toString(): String = json.toString()

  private fun objectField(name: String): ObjectNode = json[name] as? ObjectNode ?: json.putObject(name)

  companion object {
    val DEFAULT_SCHEMA: JupyterProtocolSchema = JupyterProtocolSchema("5.3")

    fun create(header: JupyterMessageHeader, content: ObjectNode, channel: JupyterMessageChannel,
               metadata: ObjectNode = jackson.createObjectNode(), buffers: List<ByteArray> = emptyList()): JupyterMessageBase {
      val json = jackson.createObjectNode()
      json.set<ObjectNode>(DEFAULT_SCHEMA.headerFieldName, (header as JupyterMessageHeaderBase).node)
      json.putObject(DEFAULT_SCHEMA.parentHeaderFieldName)
      json.set<ObjectNode>("metadata", metadata)
      json.set<ObjectNode>(DEFAULT_SCHEMA.contentFieldName, content)
      json.put(DEFAULT_SCHEMA.channelFieldsName, channel.value)
      return JupyterMessageBase(json, buffers, DEFAULT_SCHEMA)
    }

    /** Reads a text frame of the kernel channel. */
    fun fromString(text: String): JupyterMessageBase = JupyterMessageBase(jackson.readTree(text) as ObjectNode, emptyList(), DEFAULT_SCHEMA)

    /**
     * Reads a binary frame: a count n, n offsets (big-endian 32 bit), then the JSON message and the
     * buffers at those offsets.
     */
    fun fromBytes(bytes: ByteBuffer): JupyterMessageBase {
      val data = ByteArray(bytes.remaining()).also { bytes.get(it) }
      val buffer = ByteBuffer.wrap(data)
      val count = buffer.getInt(0)
      // Offsets follow the count word, and the data size is appended as the end of the last part.
      // For count 2 with offsets 12 and 40 in 50 bytes, the parts are bytes 12 to 39 (the JSON)
      // and 40 to 49 (one buffer).
      val offsets = (1..count).map { buffer.getInt(it * 4) } + data.size
      val parts = (0 until count).map { data.copyOfRange(offsets[it], offsets[it + 1]) }
      return JupyterMessageBase(jackson.readTree(parts[0]) as ObjectNode, parts.drop(1), DEFAULT_SCHEMA)
    }

    fun serialize(json: ObjectNode, buffers: List<ByteArray>): WebSocketMessage {
      if (buffers.isEmpty()) return StringWebSocketMessage(jackson.writeValueAsString(json))
      // The buffers key is removed from a copy, so the JSON part carries none while the stored
      // tree stays unchanged.
      val parts = listOf(jackson.writeValueAsBytes(json.deepCopy().apply { remove("buffers") })) + buffers
      // The header is one 4-byte count plus one offset per part: the JSON and one buffer give 12
      // bytes, so the JSON starts at offset 12.
      val headerSize = 4 * (parts.size + 1)
      val result = ByteBuffer.allocate(headerSize + parts.sumOf { it.size })
      result.putInt(parts.size)
      var offset = headerSize
      parts.forEach { result.putInt(offset); offset += it.size }
      parts.forEach { result.put(it) }
      // flip sets the limit to the bytes written and moves the position back to zero, so the frame
      // is read from its start.
      result.flip()
      return BytesWebSocketMessage(result)
    }
  }
}
