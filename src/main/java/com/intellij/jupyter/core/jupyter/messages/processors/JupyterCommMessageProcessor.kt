/*
 * Forwards comm messages from the web front end to the notebook's kernel session. process hands
 * the payload to sendCommMessageToKernel. That method stops early if there is no session, builds
 * the kernel message and keeps the notebook's CommStorage set of comm ids in step with opens and
 * closes. It then sends the message with a callback that relays kernel status messages back to the
 * front end until the kernel reports idle. buildCommMessage decodes the Base64 buffers, chooses an
 * open builder or a plain comm builder by message type, and sets a header from the session id and
 * the caller's message id.
 */
package com.intellij.jupyter.core.jupyter.messages.processors

import com.fasterxml.jackson.databind.JsonNode
import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.executor.JupyterExecutionManager
import com.intellij.jupyter.core.jupyter.connections.execution.core.JupyterExecutionCallback
import com.intellij.jupyter.core.jupyter.connections.execution.core.JupyterNotebookSession
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterCommMessageBuilder
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterCommOpenMessageBuilder
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterKernelState
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessage
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessageBuilderBase
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessageType
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterStatusMessage
import com.intellij.jupyter.core.jupyter.connections.execution.message.createHeader
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.CommStorage
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import java.io.IOException
import java.util.Base64
import java.util.Locale
import java.util.UUID

class JupyterCommMessageProcessor(private val project: Project, private val notebookFile: BackedNotebookVirtualFile)
  : JupyterMessageProcessor<JupyterCommMessage>("commMessage", JupyterCommMessage::class.java) {

    override fun process(dataFromMessage: JupyterCommMessage,
                         buffers: List<String?>,
                         metadata: JsonNode) {
      // A null commId is passed on as an empty string, and the message id that the send returns is
      // discarded here.
      sendCommMessageToKernel(dataFromMessage.commId ?: "", dataFromMessage.messageType, dataFromMessage.data,
                              dataFromMessage.messageId, dataFromMessage.targetName, buffers, metadata)
    }

    private fun sendCommMessageToKernel(
      commId: String, messageType: String?, data: JsonNode?, messageId: UUID, targetName: String?,
      buffers: List<String?>, metadata: JsonNode
    ): String? {
      // Without a session nothing is built or sent and CommStorage stays unchanged.
      val session = JupyterExecutionManager.getInstance(project, notebookFile).session ?: return null
      // The message is built before CommStorage is touched, so a null type (via !!), an unknown
      // type or a missing target name throws and leaves the stored comm ids as they were.
      val message = buildCommMessage(session, commId, messageType!!, data, messageId, targetName, buffers, metadata)
      if (messageType == JupyterMessageType.COMM_OPEN.value) {
        CommStorage.getOrInit(notebookFile).addCommId(commId)
      }
      else if (messageType == JupyterMessageType.COMM_CLOSE.value) {
        CommStorage.getOrInit(notebookFile).removeCommId(commId)
      }
      // Forwards status messages to the web front end until the kernel becomes idle
      val callback = object : JupyterExecutionCallback {
        override fun onStatus(message: JupyterStatusMessage) {
          session.internalClient.webFrontEndGateway.sendJupyterMessage(message)
          if (message.executionState == JupyterKernelState.IDLE) {
            // The IDLE status has already been forwarded on the line above; disposing the callback
            // then ends relaying for this request.
            Disposer.dispose(this)
          }
        }
      }
      try {
        session.sendMessageOnSessionScope(message, callback)
      }
      catch (e: IOException) {
        Logger.getInstance(JupyterNotebookSession::class.java).warn(e)
      }
      return message.header.messageId
    }

    private fun buildCommMessage(session: JupyterNotebookSession, commId: String, messageType: String, data: JsonNode?,
                                 messageId: UUID, targetName: String?, buffers: List<String?>, metadata: JsonNode): JupyterMessage {
      // Buffers are decoded before the type is checked, so malformed Base64 throws
      // IllegalArgumentException whatever the message type.
      val decodedBuffer = buffers.map { buffer -> Base64.getDecoder().decode(buffer) }
      val messageBuilder: JupyterMessageBuilderBase<out JupyterMessage>
      if (messageType == JupyterMessageType.COMM_OPEN.value) {
        // Only comm_open carries a target name and metadata; the builder for close and plain
        // messages takes neither.
        messageBuilder = JupyterCommOpenMessageBuilder(content = data,
                                                targetName = targetName ?: throw IllegalStateException("Target name cannot be null"),
                                                commId = commId, metadata = metadata, buffers = decodedBuffer)
      }
      else if (messageType == JupyterMessageType.COMM_CLOSE.value || messageType == JupyterMessageType.COMM_MSG.value) {
        messageBuilder = JupyterCommMessageBuilder(content = data, commId = commId, buffers = decodedBuffer)
      }
      else {
        throw IllegalStateException("Cannot recognize message type: $messageType")
      }
      // The wire type is uppercased to match the enum constant name, so a value such as comm_open
      // becomes COMM_OPEN. Locale.US keeps locale-specific case rules from changing the letters.
      messageBuilder.header = createHeader(session.sessionId, JupyterMessageType.valueOf(messageType.uppercase(Locale.US)),
                                    messageId = messageId)
      return messageBuilder.build()
    }
  }
