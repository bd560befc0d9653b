/*
 * Handlers are chosen by target name for opens and by owned comm id afterwards, and each handle
 * method returns whether it accepted the message.
 */
package com.intellij.jupyter.core.jupyter.connections.execution.comms

import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessage

interface JupyterCommHandler {

    fun supportsTarget(targetName: String): Boolean

    fun handleCommOpen(message: JupyterMessage): Boolean

    fun handleCommMsg(message: JupyterMessage): Boolean

    fun handleCommClose(message: JupyterMessage): Boolean

    fun ownsComm(commId: String): Boolean
}
