// Stand-in for the host IDE's built-in server request handler extension point, so that the plug-in runs outside the IDE.
package org.jetbrains.ide

import com.intellij.openapi.extensions.ExtensionPointName
import io.netty.handler.codec.http.FullHttpRequest

abstract class HttpRequestHandler {
  /**
   * Accepts every request here; the IDE's default accepts only GET and HEAD.
   */
  open fun isSupported(request: FullHttpRequest): Boolean = true

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<HttpRequestHandler> = ExtensionPointName("com.intellij.httpRequestHandler")
  }
}
