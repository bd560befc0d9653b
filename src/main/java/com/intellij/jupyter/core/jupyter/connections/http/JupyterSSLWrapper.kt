package com.intellij.jupyter.core.jupyter.connections.http

import org.apache.http.impl.client.HttpClientBuilder
import javax.net.ssl.SSLContext

/** Gives the HTTP clients of Jupyter servers the SSL context of the JVM. */
class JupyterSSLWrapper private constructor() {
  /**
   * SSLContext.getDefault() is the JVM's default context, so the JVM truststore decides which
   * server certificates are accepted.
   */
  fun wrapApacheHttpBuilder(builder: HttpClientBuilder): HttpClientBuilder = builder.setSSLContext(SSLContext.getDefault())

  companion object {
    val instance: JupyterSSLWrapper = JupyterSSLWrapper()
  }
}
