/*
 * Describes a disposable session that sends HTTP requests and opens WebSocket connections against
 * a mutable base URI, with an optional XSRF token and extra base headers. A Request bundles
 * method, URI, headers, optional body stream, redirect limit, UI context and timeout, and a
 * Response pairs status code and headers with a typed body. Factory builds a DefaultHttpSession
 * either from JupyterHttpParams or from a URI and proxy flag.
 */
package com.intellij.jupyter.core.jupyter.connections.http

import com.intellij.jupyter.core.jupyter.connections.execution.JupyterKernelCommunicationClient
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessage
import com.intellij.jupyter.core.jupyter.connections.runtime.JupyterHttpParams
import com.intellij.openapi.Disposable
import java.io.InputStream
import java.net.URI

interface HttpSession : Disposable {

  var baseURI: URI

  val xsrfToken: String?

  suspend fun executeAsync(request: Request): Pair<URI, Response<InputStream>>?
  suspend fun createWebSocketClient(
    request: Request,
    onMessage: (JupyterMessage) -> Unit,
    onClose: (code: Int, reason: String?, remote: Boolean) -> Unit,
  ): Pair<Request, Response<JupyterKernelCommunicationClient>>?

  fun addBaseHeaders(headers: List<Pair<String, String>>)

  enum class Method {
    DELETE, GET, PATCH, POST, PUT
  }

  /**
   * Defaults are no headers or body, up to MAX_REDIRECTS (10) redirects, UI interaction allowed,
   * and a null timeout.
   */
  data class Request(
    val method: Method,
    val uri: URI,
    val headers: Collection<Pair<String, String>> = emptyList(),
    val body: InputStream? = null,
    val redirectLimit: Int? = MAX_REDIRECTS,
    val context: Context = Context(),
    val timeoutMs: Int? = null,
  ) {
    companion object {
      const val MAX_REDIRECTS = 10
    }

    data class Context(
      val mayInteractUi: Boolean = true,
    )
  }

  data class Response<T>(
    val statusCode: Int,
    val headers: Collection<Pair<String, String>>,
    val body: T,
  )

  companion object Factory {
    internal fun create(
      params: JupyterHttpParams,
    ): HttpSession {
      return DefaultHttpSession(
        baseURI = params.baseUrl,
        useSystemProxy = params.useSystemProxy,
        baseHeaders = params.headers,
      )
    }

    /**
     * Unlike the params variant, this one passes no base headers.
     */
    fun create(
      uri: URI,
      useSystemProxy: Boolean,
    ): HttpSession {
      return DefaultHttpSession(baseURI = uri, useSystemProxy)
    }
  }

}
