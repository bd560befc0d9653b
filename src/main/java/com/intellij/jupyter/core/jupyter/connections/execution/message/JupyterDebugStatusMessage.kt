package com.intellij.jupyter.core.jupyter.connections.execution.message

/** Typed view over a debug_event: a kernel stopped at a breakpoint waits (idle), one that continues is busy. */
class JupyterDebugStatusMessage(message: JupyterMessage) : JupyterMessage by message {
  /**
   * Any event other than "continued", including a missing one, counts as stopped, which maps to
   * IDLE.
   */
  val executionState: JupyterKernelState
    get() = if (messageContent["event"]?.asText() == "continued") JupyterKernelState.BUSY else JupyterKernelState.IDLE
}
