/*
 * Holds the HTTP settings for reaching a Jupyter server and builds its URL. The token is appended
 * as a query parameter only for token authentication with a non-blank token.
 */
package com.intellij.jupyter.core.jupyter.connections.runtime

import com.intellij.jupyter.core.jupyter.connections.auth.JupyterAuthParams
import com.intellij.jupyter.core.jupyter.connections.auth.token.JupyterTokenAuthParams
import com.intellij.notebooks.jupyter.core.jupyter.preview.addQuery
import java.net.URI

internal data class JupyterHttpParams(
  val baseUrl: URI,
  val authParams: JupyterAuthParams,
  val authority: String,
  val useSystemProxy: Boolean = false,
  val reconnectAutomatically: Boolean = false,
  val headers: Map<String, String> = emptyMap(),
) {
  fun toUrl(): String = toURI().toASCIIString()

  fun toURI(): URI {
    return if (authParams is JupyterTokenAuthParams) {
      val token = authParams.token
      // A blank token returns baseUrl as is, so no empty token parameter is added.
      if (token.isNotBlank()) baseUrl.addQuery("token", token) else baseUrl
    } else baseUrl
  }
}
