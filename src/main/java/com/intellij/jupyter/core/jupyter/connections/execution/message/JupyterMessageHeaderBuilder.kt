/*
 * Mutable header fields collected before build() makes a header; messageId and schema are
 * read-only.
 */
package com.intellij.jupyter.core.jupyter.connections.execution.message

internal interface JupyterMessageHeaderBuilder {
  val messageId: String
  var username: String
  var sessionId: String?
  var date: String?
  var messageType: JupyterMessageType
  val schema: JupyterProtocolSchema

  fun build(): JupyterMessageHeader
}
