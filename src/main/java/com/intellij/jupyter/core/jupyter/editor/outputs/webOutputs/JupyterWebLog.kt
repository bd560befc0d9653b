/*
 * Sends web output log messages to the IDE logger. Info goes out at info level when the
 * jupyter.cef.logging registry key is on, otherwise at trace level only if tracing is enabled, so
 * the message lambda runs only when it will be logged.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.registry.Registry

object JupyterWebLog {
  fun info(lazyMessage: () -> String) {
    if (Registry.`is`("jupyter.cef.logging")) {
      Logger.getInstance(JupyterWebLog::class.java).info(lazyMessage())
    }
    else {
      Logger.getInstance(JupyterWebLog::class.java).apply {
        if (isTraceEnabled) {
          trace(lazyMessage())
        }
      }
    }
  }

  fun error(message: String, t: Throwable? = null) {
    Logger.getInstance(JupyterWebLog::class.java).error(message, t)
  }

  fun warn(message: String) {
    Logger.getInstance(JupyterWebLog::class.java).warn(message)
  }
}
