package com.intellij.jupyter.core.jupyter.connections.execution.message

/** Typed view over a status message of the iopub channel. */
class JupyterStatusMessage(message: JupyterMessage) : JupyterMessage by message {
  /**
   * Read from the content on every access; nothing is cached.
   */
  val executionState: JupyterKernelState
    get() = JupyterKernelState.fromValue(messageContent["execution_state"]?.asText())
}
