/*
 * A read-only view of a message header: its id, its type and an optional session.
 */
package com.intellij.jupyter.core.jupyter.connections.execution.message

interface JupyterMessageHeader {
  val messageId: String

  val messageType: JupyterMessageType

  val sessionId: String?
}
