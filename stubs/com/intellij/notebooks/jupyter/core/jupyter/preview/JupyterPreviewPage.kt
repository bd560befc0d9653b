// Stand-in for the notebook platform's preview page (the web front end the embedded browser loads), so that the plug-in runs outside the IDE: connects to the web socket named in its URL and keeps what it is sent.
package com.intellij.notebooks.jupyter.core.jupyter.preview

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import io.netty.buffer.ByteBuf
import io.netty.handler.codec.http.DefaultFullHttpRequest
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpMethod
import io.netty.handler.codec.http.HttpVersion
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame
import org.apache.http.client.utils.URIBuilder
import org.jetbrains.ide.HttpRequestHandler
import org.jetbrains.io.webSocket.WebSocketClient
import org.jetbrains.io.webSocket.WebSocketHandshakeHandler
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The page at [url] (the preview's index page, whose `url` parameter is the web socket to open). It keeps its
 * messages, the outputs of the `updateOutputs` messages by id (display data and whether trusted), the
 * last `updateUITheme` message and the Jupyter (kernel) messages; [send] hands a message of the page to the IDE.
 */
class JupyterPreviewPage(val url: String) : WebSocketClient() {
  private val mapper = ObjectMapper()
  private var handler: WebSocketHandshakeHandler? = null
  val outputs: MutableMap<String, JsonNode> = ConcurrentHashMap()
  /** The page's own messages (those with a "type"), in order. */
  val messages: MutableList<JsonNode> = CopyOnWriteArrayList()
  val kernelMessages: MutableList<String> = CopyOnWriteArrayList()
  /** The UI theme: first the one the page's URL gives, then the last `updateUITheme` message. */
  @Volatile var theme: JsonNode? = mapper.createObjectNode().apply { URIBuilder(url).queryParams.forEach { put(it.name, it.value) } }.takeIf { it.has("background") }

  /** Opens the page's web socket on the built-in server's handler that accepts it; false when none does. */
  fun open(): Boolean {
    val socketUrl = URIBuilder(url).queryParams.firstOrNull { it.name == "url" }?.value ?: return false
    val request = DefaultFullHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.GET, socketUrl).apply {
      headers().set(HttpHeaderNames.UPGRADE, "websocket")
    }
    try {
      handler = HttpRequestHandler.EP_NAME.extensionList.filterIsInstance<WebSocketHandshakeHandler>().firstOrNull { it.isSupported(request) }
    }
    finally {
      request.release()
    }
    val parameters = URIBuilder(socketUrl).queryParams.groupBy({ it.name }, { it.value })
    handler?.connected(this, parameters) ?: return false
    pages += this
    return true
  }

  fun close() {
    pages -= this
    handler?.disconnected(this)
  }

  fun send(message: String) {
    handler?.messageReceived(this, message)
  }

  override fun sendFrame(buffer: ByteBuf, isBinary: Boolean) {
    super.sendFrame(buffer, isBinary)
    val (bytes, _) = frames.last()
    val json = runCatching { mapper.readTree(bytes) }.getOrNull()?.takeIf { it.has("type") }
                 ?: return run { kernelMessages += String(bytes, Charsets.UTF_8) }
    messages.add(json)
    when (json["type"].asText()) {
      "updateOutputs" -> {
        json["removedOutputs"]?.forEach { outputs.remove(it.asText()) }
        json["outputs"]?.forEach { outputs[it["id"].asText()] = it }
      }
      "updateUITheme" -> theme = json
    }
  }

  override fun disconnect(frame: CloseWebSocketFrame) {
    super.disconnect(frame)
    pages -= this
  }

  /** The HTML of each output, in the page's order, with whether it is trusted. */
  fun html(): List<Pair<String?, Boolean>> = sortedOutputs().map(::html)

  /** How many messages of [type] the page got. */
  fun count(type: String): Int = messages.count { it["type"].asText() == type }

  private fun sortedOutputs() = outputs.values.sortedBy { it["index"]?.asInt() }

  private fun html(output: JsonNode): Pair<String?, Boolean> =
    output["output"]?.get("text/html")?.let { if (it.isArray) it.joinToString("") { line -> line.asText() } else it.asText() } to
      (output["isTrusted"]?.asBoolean() == true)

  override fun toString(): String =
    "page outputs: " + sortedOutputs().joinToString(", ") { output ->
      val (html, trusted) = html(output)
      "${output["id"]?.asText()} (${output["output"]?.fieldNames()?.asSequence()?.joinToString(" ")}${html?.let { ", html ${it.length} chars" } ?: ""}, " +
      (if (trusted) "trusted)" else "untrusted)")
    } + (theme?.let { "; theme background ${it["background"]?.asText()}, dark ${it["dark"]?.asText()}" } ?: "")

  companion object {
    /** The pages open now, in the order they were opened. */
    val pages: MutableList<JupyterPreviewPage> = CopyOnWriteArrayList()
  }
}
