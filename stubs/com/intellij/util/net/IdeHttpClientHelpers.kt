// Stand-in for the host IDE's HTTP proxy settings helpers, so that the plug-in runs outside the IDE.
package com.intellij.util.net

import org.apache.http.client.CredentialsProvider
import org.apache.http.impl.client.HttpClientBuilder

/** The stand-in has no proxy configured: the helpers leave the builder as it is. */
object IdeHttpClientHelpers {
  object ApacheHttpClient4 {
    @JvmStatic
    fun setProxyForUrlIfEnabled(builder: HttpClientBuilder, url: String?) = Unit

    @JvmStatic
    fun setProxyForUrlIfEnabled(builder: org.apache.http.client.config.RequestConfig.Builder, url: String?) = Unit

    @JvmStatic
    fun setProxyCredentialsIfEnabled(provider: CredentialsProvider) = Unit
  }
}
