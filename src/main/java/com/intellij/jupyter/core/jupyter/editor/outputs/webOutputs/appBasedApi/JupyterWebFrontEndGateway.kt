/*
 * Decides which kernel messages reach a notebook's web front ends and forwards them there. Comm
 * and status messages always pass. Any other message passes only if its parent message id is in a
 * counter map. That map is kept up by comm messages: one whose msgId is non-empty raises its
 * parent's count, and one whose msgId is empty lowers it. Comm open and close also add or remove
 * the comm id in the file's CommStorage. Forwarding serializes the message once and sends the same
 * bytes to every Jupyter editor showing the file.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.jupyter.connections.execution.message.BytesWebSocketMessage
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterCommMessage
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessage
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessageId
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessageType
import com.intellij.jupyter.core.jupyter.connections.execution.message.StringWebSocketMessage
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.client.JupyterWebViewClient
import com.intellij.jupyter.core.jupyter.helper.JupyterHelper
import com.intellij.openapi.editor.Editor

import java.util.EnumSet

import kotlinx.coroutines.CoroutineScope

class JupyterWebFrontEndGateway(val notebookVirtualFile: BackedNotebookVirtualFile, val scope: CoroutineScope) {
  /**
   * Only whether a key is present decides forwarding. Reads use [] with ?: 0, so the withDefault
   * default is never consulted.
   */
  private val messagesToSendReplyToFrontEnd = mutableMapOf<JupyterMessageId, Int>().withDefault { 0 }
  private val commMessageTypes = EnumSet.of(JupyterMessageType.COMM_OPEN, JupyterMessageType.COMM_CLOSE, JupyterMessageType.COMM_MSG, JupyterMessageType.STATUS)


  /**
   * The result is true only when the parent is tracked. A comm or status message is still
   * forwarded when the result is false.
   */
  fun processMessage(message: JupyterMessage): Boolean {
    val shouldSendAnswerToFrontEnd = message.parentHeader?.let { parentHeader ->
      messagesToSendReplyToFrontEnd.containsKey(parentHeader.messageId)
    } ?: false

    val messageType = message.header.messageType
    if (messageType in commMessageTypes
        || shouldSendAnswerToFrontEnd) {
      when (messageType) {
        JupyterMessageType.COMM_MSG -> storeParentMessageId(JupyterCommMessage(message))
        // getCommId is null when the content has no comm_id, and that null is passed on as it is.
        JupyterMessageType.COMM_OPEN -> CommStorage.getOrInit(notebookVirtualFile).addCommId(message.getCommId())
        JupyterMessageType.COMM_CLOSE -> CommStorage.getOrInit(notebookVirtualFile).removeCommId(message.getCommId())
        else -> {}
      }
      sendJupyterMessage(message)
    }

    return shouldSendAnswerToFrontEnd
  }

  private fun JupyterMessage.getCommId(): String? =
    messageContent.get("comm_id")?.asText()

  private fun storeParentMessageId(message: JupyterCommMessage) {
    // A null msgId or a missing parent header leaves the counter alone. For example, two comm
    // messages with ids under parent P give a count of 2. One with an empty id then lowers it to
    // 1, and a second removes P.
    val isIncrement = message.msgId?.let { it.length > 0 } ?: return
    val messageIdToInsert = message.parentHeader?.messageId ?: return
    val counter = messagesToSendReplyToFrontEnd[messageIdToInsert] ?: 0
    if (isIncrement) {
      messagesToSendReplyToFrontEnd[messageIdToInsert] = counter + 1
    }
    else {
      val newCounter = counter - 1
      if (newCounter <= 0) {
        messagesToSendReplyToFrontEnd.remove(messageIdToInsert)
      }
      else {
        messagesToSendReplyToFrontEnd[messageIdToInsert] = newCounter
      }
    }
  }

  internal fun sendJupyterMessage(message: JupyterMessage) {
    // The flag tells the client whether to deliver the payload as binary or as text. String
    // messages are encoded as UTF-8 first.
    val (bytes: ByteArray, isBytes: Boolean) = when(val data = message.serialize()) {
      is BytesWebSocketMessage -> Pair(data.bytes.array(), true)
      is StringWebSocketMessage -> Pair(data.string.toByteArray(Charsets.UTF_8), false)
    }

    // Every editor opened on this notebook file gets the same byte array.
    for (editor: Editor in JupyterHelper.getAllJupyterEditors(notebookVirtualFile)) {
      val client: JupyterWebViewClient = JupyterWebViewClient.get(editor)
      client.sendRawMessage(bytes, isBytes)
    }
  }
}
