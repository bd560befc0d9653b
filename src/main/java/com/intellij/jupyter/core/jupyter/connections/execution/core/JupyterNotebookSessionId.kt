package com.intellij.jupyter.core.jupyter.connections.execution.core

/** Id of a notebook's session on the server; it is also the client session of its messages. */
typealias JupyterNotebookSessionId = String
