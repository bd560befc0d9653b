/*
 * Runs HTTP requests against a Jupyter server with Apache HttpClient's fluent API, and creates
 * WebSocket clients that carry the same session state. One cookie store is shared by the request
 * executor, the XSRF token lookup and the Cookie header built for WebSockets, so cookies set by
 * earlier responses feed later requests. The HTTP client is built lazily on first use of the
 * executor. It is registered with Disposer so that it closes along with this session. Its redirect
 * strategy records each redirect's context per thread for code that reads it after a request
 * finishes.
 */
package com.intellij.jupyter.core.jupyter.connections.http

import com.intellij.jupyter.core.jupyter.connections.execution.JupyterKernelCommunicationClient
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessage
import com.intellij.jupyter.core.jupyter.connections.ws.JupyterWebSocketClient
import com.intellij.openapi.progress.checkCanceled
import com.intellij.openapi.util.Disposer
import com.intellij.util.net.IdeHttpClientHelpers.ApacheHttpClient4
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.apache.http.HttpRequest
import org.apache.http.HttpResponse
import org.apache.http.client.config.CookieSpecs
import org.apache.http.client.config.RequestConfig
import org.apache.http.client.fluent.Executor
import org.apache.http.client.fluent.Request
import org.apache.http.client.methods.HttpUriRequest
import org.apache.http.impl.client.BasicCookieStore
import org.apache.http.impl.client.BasicCredentialsProvider
import org.apache.http.impl.client.CloseableHttpClient
import org.apache.http.impl.client.HttpClientBuilder
import org.apache.http.impl.client.HttpClients
import org.apache.http.impl.client.LaxRedirectStrategy
import org.apache.http.protocol.HttpContext
import java.io.InputStream
import java.net.URI

class DefaultHttpSession(
  override var baseURI: URI,
  val useSystemProxy: Boolean,
  baseHeaders: Map<String, String> = emptyMap()
) : HttpSession {
  private val cookieStore: BasicCookieStore = BasicCookieStore()
  private var defaultHeaders = baseHeaders

  override val xsrfToken: String?
    get() {
      // Read from the cookie store on each access, so it is null until a response has set the
      // cookie and then follows its latest value.
      return cookieStore.cookies.find { it.name == XSRF_COOKIE_NAME }?.value
    }

  override fun addBaseHeaders(headers: List<Pair<String, String>>) {
    // Map plus list of pairs builds a new map in which a later pair replaces an existing header
    // with the same name.
    this.defaultHeaders += headers
  }

  // Context of the last redirect followed by the client on the current thread
  internal var lastRedirectContext = ThreadLocal.withInitial { null as HttpContext? }

  @Suppress("deprecation")
  override suspend fun executeAsync(request: HttpSession.Request): Pair<URI, HttpSession.Response<InputStream>> {
    checkCanceled()
    val fluentRequest = when (request.method) {
      HttpSession.Method.DELETE -> Request.Delete(request.uri)
      HttpSession.Method.GET -> Request.Get(request.uri)
      HttpSession.Method.PATCH -> Request.Patch(request.uri)
      HttpSession.Method.POST -> Request.Post(request.uri)
      HttpSession.Method.PUT -> Request.Put(request.uri)
    }
    // A per-request timeout replaces both the connect and socket defaults of CONNECTION_TIMEOUT
    // for this request only.
    request.timeoutMs?.let {
      fluentRequest.connectTimeout(it)
      fluentRequest.socketTimeout(it)
    }
    // Headers are appended rather than set, so a name present in both the base headers and the
    // request headers is sent twice.
    defaultHeaders.forEach { (key, value) ->
      fluentRequest.addHeader(key, value)
    }
    for ((key, value) in request.headers) {
      fluentRequest.addHeader(key, value)
    }
    // Added after the caller's headers, so the token from the cookie is sent even when the request
    // already names this header.
    xsrfToken?.let {
      fluentRequest.addHeader(XSRF_HEADER_NAME, it)
    }
    request.body?.let { fluentRequest.bodyStream(it) }

    // The blocking client call runs on the IO dispatcher so the caller's thread is not held.
    return withContext(Dispatchers.IO) {
      HttpClientUtils.executeAsync(request, this@DefaultHttpSession, fluentRequest)
    }
  }

  override suspend fun createWebSocketClient(
    request: HttpSession.Request,
    onMessage: (JupyterMessage) -> Unit,
    onClose: (statusCode: Int, reason: String?, remote: Boolean) -> Unit
  ): Pair<HttpSession.Request, HttpSession.Response<JupyterKernelCommunicationClient>> {
    // Map addition lets request headers override base headers with the same name, and the XSRF,
    // Cookie and origin entries override both. For example, cookies a=1 and b=2 become "a=1; b=2".
    val headers =
      defaultHeaders +
      request.headers +
      listOfNotNull(
        xsrfToken?.let { Pair(XSRF_HEADER_NAME, it) },
        Pair("Cookie", cookieStore.cookies.joinToString("; ") { "${it.name}=${it.value}" }),
        Pair("origin", baseURI.toString())
      )
    val requestWithHeaders = request.copy(headers = headers.toList())
    val result = JupyterWebSocketClient.create(requestWithHeaders, useSystemProxy, onClose, onMessage)
    // The original request is returned, not the copy carrying the added headers.
    return request to result
  }

  override fun dispose() {
  }

  private val httpClient: CloseableHttpClient by lazy { createHttpClient() }

  private fun createHttpClient(): CloseableHttpClient =
    HttpClients.custom()
      .apply { JupyterSSLWrapper.instance.wrapApacheHttpBuilder(this) }
      .setDefaultRequestConfig(createDefaultRequestConfig())
      .initProxyIfRequired()
      .setRedirectStrategy(
        object : LaxRedirectStrategy() {
          override fun getRedirect(request: HttpRequest, response: HttpResponse, context: HttpContext): HttpUriRequest {
            // Stored per thread, so only code on the thread that executed the request sees this
            // context.
            lastRedirectContext.set(context)
            return super.getRedirect(request, response, context)
          }
        }
      )
      .build()
      .also {
        // dispose() is empty, so closing the client depends on this session being disposed through
        // Disposer.
        Disposer.register(this) {
          it.close()
        }
      }

  internal val httpRequestsExecutor: Executor by lazy { createExecutor() }

  /**
   * Using the shared cookie store lets cookies from responses reach xsrfToken and the WebSocket
   * Cookie header.
   */
  private fun createExecutor(): Executor = Executor.newInstance(httpClient).use(cookieStore)

  private fun createDefaultRequestConfig(): RequestConfig {
    val builder = RequestConfig.custom()
    if (useSystemProxy) {
      // The proxy is chosen only for the authority of the base URI.
      ApacheHttpClient4.setProxyForUrlIfEnabled(builder, baseURI.authority)
    }
    return builder
      .setCookieSpec(CookieSpecs.STANDARD)
      .setRedirectsEnabled(true)
      .setConnectTimeout(CONNECTION_TIMEOUT)
      .setSocketTimeout(CONNECTION_TIMEOUT)
      .setConnectionRequestTimeout(CONNECTION_TIMEOUT)
      .build()
  }

  private fun HttpClientBuilder.initProxyIfRequired(): HttpClientBuilder {
    if (!useSystemProxy) return this
    val credentialsProvider = BasicCredentialsProvider()
    ApacheHttpClient4.setProxyCredentialsIfEnabled(credentialsProvider)
    setDefaultCredentialsProvider(credentialsProvider)
    setDnsResolver(null)
    return this
  }

  companion object {
    private const val XSRF_COOKIE_NAME = "_xsrf"
    private const val XSRF_HEADER_NAME = "X-XSRFToken"
    /**
     * Milliseconds, giving 10 seconds each for connecting, socket reads and leasing a pooled
     * connection.
     */
    private const val CONNECTION_TIMEOUT = 10000
  }
}
