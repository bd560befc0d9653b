// Stand-in for the host IDE's process listener, so that the plug-in runs outside the IDE.
package com.intellij.execution.process

import com.intellij.openapi.util.Key

interface ProcessListener {
  fun startNotified(event: ProcessEvent) {}

  fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {}

  fun processTerminated(event: ProcessEvent) {}
}
