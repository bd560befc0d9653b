package com.intellij.jupyter.core.jupyter.connections.managed

import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.openapi.util.Key

/**
 * Special listener that logs the output of the Jupyter server.
 */
internal class ServerOutputListener internal constructor() : ProcessListener {

  /**
   * Output is only formatted when debug logging is on, so a chatty server costs nothing otherwise.
   */
  override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
    if (LOG.isDebugEnabled) {
      // Leading line breaks and trailing whitespace are cut so each chunk logs as one tidy line
      // tagged with its stream.
      LOG.debug("${outputType}:${event.text.trimEnd().trimStart('\r', '\n')}")
    }
  }

}
