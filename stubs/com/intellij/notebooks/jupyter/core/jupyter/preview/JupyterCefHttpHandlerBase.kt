// Stand-in for the notebook platform's handler of the preview's web resources, so that the plug-in runs outside the IDE.
package com.intellij.notebooks.jupyter.core.jupyter.preview

import org.apache.http.client.utils.URIBuilder

abstract class JupyterCefHttpHandlerBase {
  companion object {
    /** The preview's index page, a fresh builder on each read. */
    val indexUrl: URIBuilder get() = getJupyterBaseUrl().addPathSegment("index.html")
  }
}
