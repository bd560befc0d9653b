// Stand-in for the notebook platform's preview URL helpers, so that the plug-in runs outside the IDE: URLs of the host's loopback built-in server.
package com.intellij.notebooks.jupyter.core.jupyter.preview

import org.apache.http.client.utils.URIBuilder

/** The port of the host's built-in server (system property `idea.builtin.server.port`). */
val builtInServerPort: Int get() = Integer.getInteger("idea.builtin.server.port", 63342)

/** The base URL of the Jupyter preview on the loopback built-in server, e.g. `ws://localhost:63342/jupyter`. */
fun getJupyterBaseUrl(protocol: String = "http"): URIBuilder =
  URIBuilder().setScheme(protocol).setHost("localhost").setPort(builtInServerPort).setPath("/jupyter")

fun URIBuilder.addPathSegment(segment: String): URIBuilder = setPathSegments(pathSegments + segment)

fun URIBuilder.addParameter(name: String, value: Any): URIBuilder = addParameter(name, value.toString())

/** This URI with the query parameter [name]=[value] added. */
fun java.net.URI.addQuery(name: String, value: String): java.net.URI = URIBuilder(this).addParameter(name, value).build()
