package com.intellij.jupyter.core.jupyter.connections.session

import com.intellij.jupyter.core.jupyter.connections.execution.core.JupyterNotebookSessionId

/** A notebook's session on the server: its id, its kernel, the notebook path from the server root. */
data class JupyterSessionData(val sessionId: JupyterNotebookSessionId, val kernelId: String, val path: String, val name: String?)
