package com.intellij.jupyter.core.jupyter.connections.ws

/** A message was sent over a kernel WebSocket that is already closed. */
class JupyterWebSocketClientClosedException(message: String = "Jupyter WebSocket is closed") : Exception(message)
