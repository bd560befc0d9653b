/*
 * Builds the client's outgoing kernel requests as JupyterMessage values. Each subclass supplies
 * only the content object, and the base class supplies everything else: a header made when the
 * builder is created, the channel (shell unless the subclass passes another), metadata and binary
 * buffers. build() joins these through JupyterMessageBase.create. Metadata that is not a JSON
 * object is replaced by an empty object.
 */
package com.intellij.jupyter.core.jupyter.connections.execution.message

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.jupyter.core.jackson
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID

/** A fresh header of the given type for the client session [sessionId]. */
fun createHeader(sessionId: String?, messageType: JupyterMessageType, messageId: UUID = UUID.randomUUID()): JupyterMessageHeader =
  JupyterMessageHeaderBuilderBase(messageId.toString(), sessionId = sessionId,
                                  date = ZonedDateTime.now().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME),
                                  messageType = messageType, schema = JupyterMessageBase.DEFAULT_SCHEMA).build()

/** Builds one request of the client; [header] may be replaced before [build]. */
abstract class JupyterMessageBuilderBase<T : JupyterMessage>(sessionId: String?,
                                                             messageType: JupyterMessageType,
                                                             private val channel: JupyterMessageChannel = JupyterMessageChannel.SHELL,
                                                             private val metadata: JsonNode? = null,
                                                             private val buffers: List<ByteArray> = emptyList()) {
  // Made in the constructor, so the date is when the builder was created, not when build() ran,
  // and each builder gets its own random message id unless a caller swaps the header.
  var header: JupyterMessageHeader = createHeader(sessionId, messageType)

  // Called on every build(), so each built message gets a newly created content node.
  protected abstract fun content(): ObjectNode

  // The cast is unchecked and relies on each subclass naming the message class that create
  // returns; every builder shown uses plain JupyterMessage. Metadata that is null or not an
  // object, such as an array, becomes {}.
  @Suppress("UNCHECKED_CAST")
  fun build(): T = JupyterMessageBase.create(header, content(), channel, metadata as? ObjectNode ?: jackson.createObjectNode(), buffers) as T
}

class JupyterExecuteRequestMessageBuilder(private val code: String, sessionId: String?, private val silent: Boolean = false)
  : JupyterMessageBuilderBase<JupyterMessage>(sessionId, JupyterMessageType.EXECUTE_REQUEST) {
  /**
   * Silent runs keep no history and cannot prompt for input: silent=true gives store_history=false
   * and allow_stdin=false, and silent=false gives true for both. stop_on_error is always true and
   * user_expressions is always an empty object.
   */
  override fun content(): ObjectNode = jackson.createObjectNode()
    .put("code", code)
    .put("silent", silent)
    .put("store_history", !silent)
    .put("allow_stdin", !silent)
    .put("stop_on_error", true)
    .also { it.putObject("user_expressions") }
}

/**
 * Kernel-info and comm-info requests need no fields, so their content is an empty object.
 */
class JupyterKernelInfoMessageBuilder(sessionId: String?)
  : JupyterMessageBuilderBase<JupyterMessage>(sessionId, JupyterMessageType.KERNEL_INFO_REQUEST) {
  override fun content(): ObjectNode = jackson.createObjectNode()
}

class JupyterCommInfoMessageBuilder(sessionId: String?)
  : JupyterMessageBuilderBase<JupyterMessage>(sessionId, JupyterMessageType.COMM_INFO_REQUEST) {
  override fun content(): ObjectNode = jackson.createObjectNode()
}

/**
 * cursorPos is sent as given and is not checked against the length of code.
 */
class JupyterCompleteRequestMessageBuilder(private val code: String, private val cursorPos: Int, sessionId: String?)
  : JupyterMessageBuilderBase<JupyterMessage>(sessionId, JupyterMessageType.COMPLETE_REQUEST) {
  override fun content(): ObjectNode = jackson.createObjectNode().put("code", code).put("cursor_pos", cursorPos)
}

/**
 * Sent on the control channel rather than shell, so the kernel can see it while shell requests are
 * still running.
 */
class JupyterInterruptRequestMessageBuilder(sessionId: String?)
  : JupyterMessageBuilderBase<JupyterMessage>(sessionId, JupyterMessageType.INTERRUPT_REQUEST, JupyterMessageChannel.CONTROL) {
  override fun content(): ObjectNode = jackson.createObjectNode()
}

/**
 * Goes on the stdin channel; value is the text the user typed in answer to the kernel's input
 * request.
 */
class JupyterInputReplyMessageBuilder(private val value: String, sessionId: String?)
  : JupyterMessageBuilderBase<JupyterMessage>(sessionId, JupyterMessageType.INPUT_REPLY, JupyterMessageChannel.STDIN) {
  override fun content(): ObjectNode = jackson.createObjectNode().put("value", value)
}

/**
 * The session id is null, so the header carries no session. Metadata and buffers are passed
 * through to the message unchanged.
 */
class JupyterCommOpenMessageBuilder(private val content: JsonNode?, private val targetName: String, private val commId: String,
                                    metadata: JsonNode? = null, buffers: List<ByteArray> = emptyList())
  : JupyterMessageBuilderBase<JupyterMessage>(null, JupyterMessageType.COMM_OPEN, metadata = metadata, buffers = buffers) {
  override fun content(): ObjectNode = jackson.createObjectNode().put("comm_id", commId).put("target_name", targetName).also {
    // A null content is sent as an empty data object, never as JSON null.
    it.set<JsonNode>("data", content ?: jackson.createObjectNode())
  }
}

/** comm_msg by default; a comm_close takes the same content with its own header. */
class JupyterCommMessageBuilder(private val content: JsonNode?, private val commId: String, buffers: List<ByteArray> = emptyList())
  : JupyterMessageBuilderBase<JupyterMessage>(null, JupyterMessageType.COMM_MSG, buffers = buffers) {
  /**
   * Unlike comm_open, this carries no target_name; the comm is identified only by comm_id.
   */
  override fun content(): ObjectNode = jackson.createObjectNode().put("comm_id", commId).also {
    it.set<JsonNode>("data", content ?: jackson.createObjectNode())
  }
}
