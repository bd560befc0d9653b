package com.intellij.jupyter.core.jupyter.connections.http

import org.apache.http.client.fluent.Request
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.net.URI

internal object HttpClientUtils {
  /**
   * Runs [fluentRequest] with the session's executor (its cookies and redirects) and reads the whole
   * body, so the connection is free when this returns. The URI is that of the last redirect, if any.
   */
  fun executeAsync(request: HttpSession.Request, session: DefaultHttpSession, fluentRequest: Request): Pair<URI, HttpSession.Response<InputStream>> {
    // Cleared first, so a context left by an earlier request cannot be taken as this request's
    // redirect.
    session.lastRedirectContext.set(null)
    val response = session.httpRequestsExecutor.execute(fluentRequest).returnResponse()
    val finalUri = session.lastRedirectContext.get()
                     ?.getAttribute("http.request")?.let { it as? org.apache.http.HttpRequest }
                     ?.requestLine?.uri?.let { request.uri.resolve(it) }
                   ?: request.uri
    // A response with no entity gives an empty body, not null. The body is held fully in memory.
    val body = response.entity?.content?.use { it.readBytes() } ?: ByteArray(0)
    val headers = response.allHeaders.map { it.name to it.value }
    return finalUri to HttpSession.Response(response.statusLine.statusCode, headers, ByteArrayInputStream(body))
  }
}
