/*
 * Gathers the fields of a Jupyter message header and turns them into a JupyterMessageHeaderBase on
 * build(). The message id and schema are fixed at construction; username, session, date and
 * message type can still change until build() is called.
 */
package com.intellij.jupyter.core.jupyter.connections.execution.message

import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.jupyter.core.jackson
import com.intellij.jupyter.core.jupyter.nbformat.JupyterMetadataAwareBase

internal open class JupyterMessageHeaderBuilderBase(override val messageId: String,
                                                    override var username: String = "username",
                                                    override var sessionId: String? = null,
                                                    override var date: String? = null,
                                                    override var messageType: JupyterMessageType,
                                                    override val schema: JupyterProtocolSchema) : JupyterMetadataAwareBase(), JupyterMessageHeaderBuilder {
    override val content: ObjectNode = jackson.createObjectNode()

    override fun build(): JupyterMessageHeader {
        // Each call makes a new header on its own empty object node with default header field
        // names, so later builder changes leave earlier headers untouched.
        return JupyterMessageHeaderBase(jackson.createObjectNode(), JupyterProtocolSchema.JupyterProtocolHeaderSchema()).apply {
            messageId = this@JupyterMessageHeaderBuilderBase.messageId
            username = this@JupyterMessageHeaderBuilderBase.username
            sessionId = this@JupyterMessageHeaderBuilderBase.sessionId
            date = this@JupyterMessageHeaderBuilderBase.date
            messageType = this@JupyterMessageHeaderBuilderBase.messageType
            // The version comes from the schema given at construction, not from a settable
            // property.
            version = this@JupyterMessageHeaderBuilderBase.schema.version
        }
    }
}
