package com.intellij.jupyter.core.jupyter.connections.http

/** The server answered a REST request with an error [code]. */
class JupyterRestClientErrorResponseException(val code: Int, message: String) : Exception("HTTP $code: $message")
