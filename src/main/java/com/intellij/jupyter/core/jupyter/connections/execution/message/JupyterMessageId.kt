package com.intellij.jupyter.core.jupyter.connections.execution.message

/** The msg_id of a message header. */
typealias JupyterMessageId = String
