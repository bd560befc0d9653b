/*
 * Names the JSON keys of a Jupyter protocol message and of its header, tagged with a protocol
 * version.
 */
package com.intellij.jupyter.core.jupyter.connections.execution.message

internal open class JupyterProtocolSchema(val version: String, val isExplicit: Boolean = false) {
  open val headerFieldName = "header"
  open val parentHeaderFieldName = "parent_header"
  open val contentFieldName = "content"
  open val buffersFieldName = "buffers"
  open val channelFieldsName = "channel"

  /**
   * The header key names carry no version of their own, and their open properties let subclasses
   * rename individual keys.
   */
  open class JupyterProtocolHeaderSchema {
    open val messageIdFieldName = "msg_id"
    open val usernameFieldName = "username"
    open val sessionFieldName = "session"
    open val dateFieldName = "date"
    open val messageTypeFieldName = "msg_type"
    open val versionFieldName = "version"
  }
}
