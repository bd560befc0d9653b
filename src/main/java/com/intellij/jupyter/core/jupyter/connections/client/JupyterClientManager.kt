/*
 * Wraps one server's HTTP session. request sends JSON to a path under the base URL and turns error
 * statuses into exceptions; the kernel-spec, session and WebSocket methods build on it. connect
 * loads the kernel specs and records the outcome in status, which dispose overwrites with
 * Disposed. The session is registered as a child, so it is disposed together with this manager.
 */
package com.intellij.jupyter.core.jupyter.connections.client

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.jupyter.core.jackson
import com.intellij.jupyter.core.jupyter.connections.JupyterConnectionParameters
import com.intellij.jupyter.core.jupyter.connections.auth.token.JupyterTokenAuthParams
import com.intellij.jupyter.core.jupyter.connections.client.status.JupyterConnectionStatus
import com.intellij.jupyter.core.jupyter.connections.execution.JupyterKernelCommunicationClient
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessage
import com.intellij.jupyter.core.jupyter.connections.http.HttpSession
import com.intellij.jupyter.core.jupyter.connections.http.JupyterRestClientErrorResponseException
import com.intellij.jupyter.core.jupyter.nbformat.JupyterKernelSpec
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.net.URI
import java.net.URLEncoder

/** REST and kernel WebSocket access to one Jupyter server. */
class JupyterClientManager(val connectionParameters: JupyterConnectionParameters) : Disposable {
  private val httpParams = connectionParameters.httpParams
  private val baseUri: URI = httpParams.baseUrl.let { if (it.path.endsWith("/")) it else URI("$it/") }

  val httpSession: HttpSession = HttpSession.create(httpParams).also { session ->
    Disposer.register(this, session)
    val token = (httpParams.authParams as? JupyterTokenAuthParams)?.token
    // Blank tokens and non-token auth add no header; with token abc, the base headers get
    // Authorization: token abc.
    if (!token.isNullOrBlank()) session.addBaseHeaders(listOf("Authorization" to "token $token"))
  }

  /**
   * Written only by loadKernelSpecs; volatile, so readers on other threads see the latest list.
   */
  @Volatile
  var kernels: List<JupyterKernelSpec>? = null
    private set

  @Volatile
  var defaultKernel: JupyterKernelSpec? = null
    private set

  @Volatile
  var status: JupyterConnectionStatus = JupyterConnectionStatus.NotStarted
    private set

  override fun dispose() {
    status = JupyterConnectionStatus.Disposed
  }

  /** Reads the server's kernel specs; the status tells whether the server answered. */
  suspend fun connect(mayInteractUi: Boolean): JupyterConnectionStatus {
    status = try {
      loadKernelSpecs()
      JupyterConnectionStatus.Success
    }
    catch (e: Exception) {
      // Cancellation is rethrown so that the caller's coroutine still cancels instead of being
      // reported as a failed connection.
      if (e is kotlinx.coroutines.CancellationException) throw e
      JupyterConnectionStatus.Failed(e)
    }
    return status
  }

  suspend fun loadKernelSpecs(): List<JupyterKernelSpec> {
    val json = request(HttpSession.Method.GET, "api/kernelspecs")
    // Each property of kernelspecs becomes a spec named by its key, and the display name falls
    // back to that key. A missing kernelspecs object gives an empty list.
    val specs = json["kernelspecs"]?.properties()?.map { (name, node) ->
      val spec = node["spec"]
      JupyterKernelSpec(name, spec?.get("display_name")?.asText() ?: name)
    }.orEmpty()
    kernels = specs
    // The server's default wins when it names a listed spec; otherwise the first spec is taken, or
    // null when there are none.
    defaultKernel = specs.firstOrNull { it.name == json["default"]?.asText() } ?: specs.firstOrNull()
    return specs
  }

  /** Starts a session (and its kernel) for the notebook at [path] from the server root. */
  suspend fun createSession(path: String, kernelName: String): ObjectNode {
    // The session name is the last path segment, so a/b/nb.ipynb gives nb.ipynb.
    val body = jackson.createObjectNode().put("path", path).put("name", path.substringAfterLast('/')).put("type", "notebook")
    body.putObject("kernel").put("name", kernelName)
    return request(HttpSession.Method.POST, "api/sessions", body) as ObjectNode
  }

  /** Ends the session and shuts its kernel down. */
  suspend fun deleteSession(sessionId: String) {
    request(HttpSession.Method.DELETE, "api/sessions/$sessionId")
  }

  suspend fun createKernelWebSocket(kernelId: String, sessionId: String,
                                    onMessage: (JupyterMessage) -> Unit,
                                    onClose: (Int, String?, Boolean) -> Unit): JupyterKernelCommunicationClient {
    val http = baseUri.resolve("api/kernels/$kernelId/channels?session_id=${URLEncoder.encode(sessionId, Charsets.UTF_8)}")
    // The scheme https maps to wss, and any other scheme maps to ws.
    val ws = URI(if (http.scheme == "https") "wss" else "ws", http.rawAuthority, http.rawPath, http.rawQuery, null)
    val result = httpSession.createWebSocketClient(HttpSession.Request(HttpSession.Method.GET, ws), onMessage, onClose)
                 ?: throw JupyterRestClientErrorResponseException(500, "Cannot open the kernel channel")
    // A null result is reported as a 500 error; the body of the pair's second element is the
    // kernel client.
    return result.second.body
  }

  /** One REST call under the server's base URL; an error status throws, an empty body reads as an empty object. */
  suspend fun request(method: HttpSession.Method, path: String, body: JsonNode? = null): JsonNode {
    val request = HttpSession.Request(method, baseUri.resolve(path),
                                      headers = listOf("Content-Type" to "application/json"),
                                      body = body?.let { jackson.writeValueAsBytes(it).inputStream() })
    val (_, response) = httpSession.executeAsync(request) ?: throw JupyterRestClientErrorResponseException(500, "No response")
    val text = response.body.use { it.readBytes().toString(Charsets.UTF_8) }
    if (response.statusCode >= 400) {
      // Statuses of 400 and above throw with at most the first 500 characters of the body. The
      // body is read before the check, so its stream is closed either way.
      throw JupyterRestClientErrorResponseException(response.statusCode, text.take(500))
    }
    // A blank body yields an empty object instead of a parse error.
    return if (text.isBlank()) jackson.createObjectNode() else jackson.readTree(text)
  }
}
