/*
 * Routes incoming comm messages to registered handlers: an open goes to the first handler
 * accepting its target name, while later messages and closes go to the first handler owning the
 * comm id.
 */
package com.intellij.jupyter.core.jupyter.connections.execution.comms

import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessage
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessageType

import java.util.concurrent.CopyOnWriteArrayList

class CommManager {

    /**
     * A copy-on-write list lets handlers register or unregister while dispatch iterates, and
     * registration order decides which handler wins.
     */
    private val commHandlers = CopyOnWriteArrayList<JupyterCommHandler>()

    fun registerCommHandler(handler: JupyterCommHandler) {
        commHandlers.add(handler)
    }

    fun unregisterCommHandler(handler: JupyterCommHandler) {
        commHandlers.remove(handler)
    }

    /**
     * Returns true only if a handler accepted the message; a missing target_name or comm_id, no
     * matching handler, or a non-comm type yields false.
     */
    internal fun tryProcessCommMessage(message: JupyterMessage): Boolean {
        return when (message.header.messageType) {
            JupyterMessageType.COMM_OPEN -> {
                val targetName = message.messageContent.get("target_name")?.asText() ?: return false
                val handler = commHandlers.firstOrNull { it.supportsTarget(targetName) } ?: return false
                handler.handleCommOpen(message)
            }

            JupyterMessageType.COMM_MSG -> {
                findOwningHandler(message)?.handleCommMsg(message) ?: false
            }

            JupyterMessageType.COMM_CLOSE -> {
                findOwningHandler(message)?.handleCommClose(message) ?: false
            }

            else -> false
        }
    }

    private fun findOwningHandler(message: JupyterMessage): JupyterCommHandler? {
        val commId = message.messageContent.get("comm_id")?.asText() ?: return null
        return commHandlers.firstOrNull { it.ownsComm(commId) }
    }
}
