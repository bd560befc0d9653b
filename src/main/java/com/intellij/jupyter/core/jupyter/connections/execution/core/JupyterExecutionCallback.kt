/*
 * Defines one empty default handler per kernel message type, so an implementation overrides only
 * the ones it cares about. Status messages and input requests arrive as typed views, and all other
 * messages arrive as plain messages.
 */
package com.intellij.jupyter.core.jupyter.connections.execution.core

import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterInputRequestMessage
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessage
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterStatusMessage
import com.intellij.openapi.Disposable

/**
 * Receives the kernel messages that answer one request (or all, when registered globally); each
 * handler does nothing unless overridden. Disposing it unregisters it.
 */
interface JupyterExecutionCallback : Disposable {
  fun onStatus(message: JupyterStatusMessage) {}
  fun onExecuteInput(message: JupyterMessage) {}
  fun onUpdateOutput(message: JupyterMessage) {}
  fun onExecuteReply(message: JupyterMessage) {}
  fun onDisplayData(message: JupyterMessage) {}
  fun onCommInfoReply(message: JupyterMessage) {}
  fun onInputRequest(message: JupyterInputRequestMessage) {}
  fun onClearOutput(message: JupyterMessage) {}
  fun onInspectReply(message: JupyterMessage) {}
  fun onCompleteReply(message: JupyterMessage) {}
  fun onDebugRequest(message: JupyterMessage) {}
  fun onDebugReply(message: JupyterMessage) {}
  fun onDebugEvent(message: JupyterMessage) {}
  fun onKernelInfoReply(message: JupyterMessage) {}
  fun onShutdownReply(message: JupyterMessage) {}
  fun onInterruptReply(message: JupyterMessage) {}
  fun onClientMetadataReply(message: JupyterMessage) {}

  /**
   * Disposing does nothing by default, so a callback that holds no resources need not override it.
   */
  override fun dispose() {}
}
