/*
 * Carries one notebook's traffic to a Jupyter kernel over a lazily created websocket and sends
 * every reply to the callbacks registered for the request that caused it. Outgoing messages
 * register their callbacks under their own message id before they are sent, so replies that carry
 * that id as parent can find them. Incoming messages are offered in turn to the comm manager, the
 * web front-end gateway, display-id fan-out and then the callbacks. Status and debug events update
 * the execution state, and each change of state refreshes the notebook's editor presentation.
 * Disposal clears the display maps and marks the session so later sends fail and late sockets are
 * discarded.
 */
package com.intellij.jupyter.core.jupyter.connections.execution.core

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.executor.JupyterExecutionManager
import com.intellij.jupyter.core.executor.kernel.client.JupyterKernelClient
import com.intellij.jupyter.core.executor.kernel.session.impl.JupyterSessionCallbacksStorage
import com.intellij.jupyter.core.jupyter.connections.JupyterConnectionParameters
import com.intellij.jupyter.core.jupyter.connections.exceptions.JupyterKernelTerminatedException
import com.intellij.jupyter.core.jupyter.connections.execution.JupyterKernelCommunicationClient
import com.intellij.jupyter.core.jupyter.connections.execution.comms.CommManager
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterDebugStatusMessage
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterInputRequestMessage
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterKernelState
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessage
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessageBase
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessageChannel
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessageHeaderBase
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessageId
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessageType
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterStatusMessage
import com.intellij.jupyter.core.jupyter.connections.execution.message.displayId
import com.intellij.jupyter.core.jupyter.connections.http.JupyterRestClientErrorResponseException
import com.intellij.jupyter.core.jupyter.connections.ws.JupyterWebSocketClientClosedException
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.JupyterWebFrontEndGateway
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.utils.launchBackground
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.utils.launchEdt
import com.intellij.jupyter.core.jupyter.notification.JupyterNotification
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutionException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.time.Duration.Companion.seconds

class JupyterSessionClient(private val project: Project,
                           private val client: JupyterKernelClient,
                           val connectionParameters: JupyterConnectionParameters,
                           private val notebookVirtualFile: BackedNotebookVirtualFile,
                           scope: CoroutineScope) : Disposable {
  /**
   * Guards reading, creating and resetting webSocketClient, so concurrent senders wait for and
   * share one socket.
   */
  private val socketCreateMutex = Mutex()

  /**
   * Checked before sending and again after a socket is created, because socket creation can finish
   * after dispose.
   */
  private val isDisposed = AtomicBoolean(false)
  /**
   * Background handlers read the project through this and return early once it has been collected.
   */
  private val projectRef = WeakReference(project)

  /**
   * Null until the first send, and reset to null after a close error so that the retry reconnects.
   */
  private var webSocketClient: JupyterKernelCommunicationClient? = null
  /**
   * Written by message handlers and read on the EDT in
   * clearRuntimeOnExternalInterruptAndNotifyIsDisconnected.
   */
  @Volatile
  var executionState: JupyterKernelState? = null
    /**
     * Repeated equal values are ignored, so the editor refresh runs only on a real transition.
     */
    private set(value) {
      if (field != value) {
        field = value
        onExecutionStateChanged()
      }
    }
  internal val callbacksStorage = JupyterSessionCallbacksStorage().also {
    Disposer.register(this, it)
  }

  val commManager = CommManager()
  /**
   * Maps a display id to the parent message ids whose outputs showed it, so later updates can be
   * copied to each of them.
   */
  private val displayIdToParentIds = mutableMapOf<String, Set<JupyterMessageId>>()
  private val msgIdToDisplayId = mutableMapOf<JupyterMessageId, String>()

  internal val webFrontEndGateway = JupyterWebFrontEndGateway(notebookVirtualFile, scope)

  init {
    // The kernel client becomes a child disposable and is disposed together with this session.
    Disposer.register(this, client)
  }

  /**
   * The callbacks storage, the kernel client and any registered socket are Disposer children and
   * are disposed with this session, so only the maps and the flag are handled here.
   */
  override fun dispose() {
    displayIdToParentIds.clear()
    msgIdToDisplayId.clear()
    isDisposed.set(true)
  }

  companion object {
    private val LOG = logger<JupyterSessionClient>()
  }

  @Throws(JupyterKernelTerminatedException::class)
  suspend fun sendMessage(message: JupyterMessage, vararg callback: JupyterExecutionCallback) {
    if (isDisposed.get()) {
      // The callbacks are disposed so their owners end at once instead of waiting for replies that
      // will never come.
      callback.forEach { Disposer.dispose(it) }
      throw JupyterKernelTerminatedException()
    }

    // Callbacks are registered before sending so that a fast reply cannot arrive before they
    // exist.
    callbacksStorage.registryMessageCallback(message.header.messageId, *callback)
    sendMessageOverWebSocket(message)
  }

  /**
   * Marks the kernel busy at once, without waiting for a status message from the kernel.
   */
  fun setBusyState() {
    executionState = JupyterKernelState.BUSY
  }

  /**
   * canRepeat allows exactly one reconnect and resend after the socket reports it is closed.
   */
  private suspend fun sendMessageOverWebSocket(message: JupyterMessage, canRepeat: Boolean = true) {
    if (LOG.isDebugEnabled) {
      val sessionId = message.header.sessionId ?: "null"
      LOG.debug("$sessionId Send ${message.header.messageType}: ${message.messageContent}")
    }

    val communicationClient = getOrCreateWebSocketClient()
    if (communicationClient == null) {
      // No socket could be made, so the callbacks for this message are finalized because no reply
      // can reach them.
      finalizeAllCallbacks(message.header.messageId)
      return
    }
    try {
      unwrapExecutionException {
        communicationClient.send(message)
      }
    }
    catch (error: JupyterWebSocketClientClosedException) {
      // The execution manager is refreshed in its own scope, and only when the message carries a
      // session id.
      projectRef.get()?.let { project ->
        message.header.sessionId?.let {
          val executor = JupyterExecutionManager.getInstance(project, notebookVirtualFile)
          executor.coroutineScope?.launch {
            executor.refreshExecutionManager()
          }
        }
      }
      // On the retry a second close error propagates. Otherwise the cached socket is dropped under
      // the mutex and the message is resent once.
      if (!canRepeat) throw error
      socketCreateMutex.withLock {
        webSocketClient = null
      }
      sendMessageOverWebSocket(message, canRepeat = false)
    }
    catch (error: JupyterRestClientErrorResponseException) {
      // A 404 from the REST layer is reported as a terminated kernel, and any other code is
      // rethrown unchanged.
      throw if (error.code == 404) JupyterKernelTerminatedException() else error
    }
  }

  /**
   * Creation runs while the mutex is held, so concurrent callers wait and then receive the cached
   * client. withTimeout throws a cancellation exception if creation takes longer than 30 seconds.
   */
  private suspend fun getOrCreateWebSocketClient(): JupyterKernelCommunicationClient? = socketCreateMutex.withLock {
    webSocketClient?.let { return it }

    val newClient = withTimeout(30.seconds) {
      client.createWebSocketClientForKernel({ processWebSocketRawMessage(it) },
                                            { code, reason, remote -> onWebSocketClosed(code, reason, remote) })
    }

    // A null result is not cached, so the next send tries to connect again.
    if (newClient == null) {
      return null
    }

    // A socket finished after disposal is disposed at once. Otherwise it is registered as a child
    // so that dispose closes it.
    return if (!isDisposed.get()) {
      Disposer.register(this, newClient)
      webSocketClient = newClient
      newClient
    }
    else {
      Disposer.dispose(newClient)
      null
    }
  }

  /**
   * [remote] is true if the connection was closed by the server; then the runtime is cleared in background.
   */
  private fun onWebSocketClosed(code: Int, reason: String?, remote: Boolean) {
    if (LOG.isDebugEnabled) LOG.debug("WebSocket closed: $code $reason")

    // Only closes started by the server trigger cleanup and notification, and locally closed
    // sockets are ignored.
    if (remote) launchBackground {
      clearRuntimeOnExternalInterruptAndNotifyIsDisconnected()
    }
  }

  /** Can recursive call itself for other display_id */
  private fun processWebSocketRawMessage(message: JupyterMessage, shouldHandleDisplayId: Boolean = true) {
    if (LOG.isDebugEnabled) {
      val sessionId = message.header.sessionId ?: "null"
      LOG.debug("$sessionId Receive ${message.header.messageType}: ${message.messageContent}")
    }

    val parentMessageId = message.parentHeader?.messageId

    // Comm and front-end gateway messages are consumed here and never reach the execution
    // callbacks.
    if (commManager.tryProcessCommMessage(message)) {
      return
    }

    if (webFrontEndGateway.processMessage(message)) {
      return
    }

    if (message.header.messageType == JupyterMessageType.SHUTDOWN_REPLY) {
      // The shutdown is treated as external, and so notified, unless the reply's parent is a
      // shutdown request. Processing then continues to the callbacks.
      val isExternal = message.parentHeader?.messageType != JupyterMessageType.SHUTDOWN_REQUEST
      launchBackground {
        clearRuntimeOnExternalInterruptAndNotifyIsDisconnected(isExternal)
      }
    }

    // Display ids are tracked only for output messages on the IOPUB channel that have a parent.
    // Blank display ids are skipped.
    if (shouldHandleDisplayId && message.parentHeader != null && message.channel == JupyterMessageChannel.IOPUB) {
      val applicableMessages = setOf(JupyterMessageType.DISPLAY_DATA, JupyterMessageType.UPDATE_DISPLAY_DATA,
                                     JupyterMessageType.EXECUTE_RESULT)
      if (applicableMessages.contains(message.header.messageType)) {
        val displayId = message.displayId?.takeIf { it.isNotBlank() }
        displayId?.let { if (handleDisplayId(displayId, message)) return }
      }
    }

    if (parentMessageId == null) {
      LOG.info("Jupyter message arrived, but not processed because parent message id is absent: $message")
    }
    else {
      // Global callbacks receive every parented message, and then the callbacks registered for
      // this parent id receive it too.
      val applicableCallbacks = callbacksStorage.getGlobalCallbacks() + callbacksStorage.getCallbacksForMessage(parentMessageId)
      applicableCallbacks.forEach {
        processMessageCallBack(message, it)
      }
    }
  }

  private fun finalizeAllCallbacks(messageId: JupyterMessageId) {
    callbacksStorage.getCallbacksForMessage(messageId).forEach {
      Disposer.dispose(it)
    }
  }

  /**
   * Given cell A (message a) that sends display_data with id "d", nothing is fanned out, "d" maps
   * to {a} and the method returns false, so A gets the message. If cell B later sends
   * update_display_data "d", a copy goes to a and the method returns true, so B gets nothing. If B
   * sends display_data "d" instead, a gets an update copy, "d" maps to {a, b} and B also gets the
   * original.
   */
  private fun handleDisplayId(displayId: String, message: JupyterMessage): Boolean {
    val msgId = message.parentHeader?.messageId ?: return false

    val displayParents = displayIdToParentIds[displayId]
    if (!displayParents.isNullOrEmpty()) {
      displayParents.forEach { parent ->
        val newMessage = JupyterMessageBase(message.json.deepCopy(), message.buffers, (message as JupyterMessageBase).schema).apply {
          (this.header as JupyterMessageHeaderBase).messageType = JupyterMessageType.UPDATE_DISPLAY_DATA
          (this.parentHeader as? JupyterMessageHeaderBase)?.messageId = parent
        }

        processWebSocketRawMessage(newMessage, shouldHandleDisplayId = false)
      }
    }

    if (message.header.messageType == JupyterMessageType.UPDATE_DISPLAY_DATA) {
      return true
    }
    displayIdToParentIds[displayId] = displayIdToParentIds.getOrDefault(displayId, emptySet()) + msgId
    msgIdToDisplayId[msgId] = displayId

    return false
  }


  /**
   * This runs once per applicable callback, so STATUS and DEBUG_EVENT set executionState
   * repeatedly. The setter ignores repeats of the same value.
   */
  private fun processMessageCallBack(message: JupyterMessage, callback: JupyterExecutionCallback) {
    when (message.header.messageType) {
      JupyterMessageType.STATUS -> JupyterStatusMessage(message).let {
        executionState = it.executionState
        callback.onStatus(it)
      }
      JupyterMessageType.EXECUTE_INPUT -> callback.onExecuteInput(message)
      JupyterMessageType.STREAM -> callback.onUpdateOutput(message)
      JupyterMessageType.EXECUTE_RESULT -> callback.onUpdateOutput(message)
      JupyterMessageType.EXECUTE_REPLY -> callback.onExecuteReply(message)
      JupyterMessageType.UPDATE_DISPLAY_DATA -> callback.onUpdateOutput(message)
      JupyterMessageType.DISPLAY_DATA -> callback.onDisplayData(message)
      JupyterMessageType.COMM_INFO_REPLY -> callback.onCommInfoReply(message)
      JupyterMessageType.INPUT_REQUEST -> callback.onInputRequest(JupyterInputRequestMessage(message))
      JupyterMessageType.ERROR -> callback.onUpdateOutput(message)
      JupyterMessageType.CLEAR_OUTPUT -> callback.onClearOutput(message)
      JupyterMessageType.INSPECT_REPLY -> callback.onInspectReply(message)
      JupyterMessageType.COMPLETE_REPLY -> callback.onCompleteReply(message)
      JupyterMessageType.DEBUG_REQUEST -> callback.onDebugRequest(message)
      JupyterMessageType.DEBUG_REPLY -> callback.onDebugReply(message)
      JupyterMessageType.DEBUG_EVENT -> JupyterDebugStatusMessage(message).let {
        executionState = it.executionState
        callback.onDebugEvent(message)
      }
      JupyterMessageType.KERNEL_INFO_REPLY -> callback.onKernelInfoReply(message)
      JupyterMessageType.SHUTDOWN_REPLY -> callback.onShutdownReply(message)
      JupyterMessageType.INTERRUPT_REPLY -> callback.onInterruptReply(message)
      JupyterMessageType.UPDATE_CLIENT_METADATA_REPLY -> callback.onClientMetadataReply(message)

      else -> {
        // Unknown message types are only logged at debug level.
        LOG.debug("Jupyter message arrived, but not processed: $message")
      }
    }
  }

  /** Rethrows the innermost cause of nested [ExecutionException]s. */
  private inline fun <T> unwrapExecutionException(handler: () -> T): T {
    try {
      return handler()
    }
    catch (e: ExecutionException) {
      var result: Throwable = e
      do {
        result = result.cause ?: throw result
      }
      while (result is ExecutionException)
      throw result
    }
  }

  /**
   * Called in background when the connection was closed by the server.
   *
   * Notifies about the disconnection if the kernel was busy and [notify] is set, then kills the execution
   * if this client still belongs to the current session.
   */
  private suspend fun clearRuntimeOnExternalInterruptAndNotifyIsDisconnected(notify: Boolean = true) {
    val project = projectRef.get() ?: return
    if (isDisposed.get()) return

    withContext(Dispatchers.EDT) {
      if (executionState == JupyterKernelState.BUSY) {
        // An empty name is used when the connection has no config.
        val name = connectionParameters.config?.name ?: ""

        if (notify) {
          JupyterNotification.notifyDisconnect(projectRef.get(), name)
        }
      }
    }

    if (isDisposed.get()) return

    val executor = JupyterExecutionManager.getInstance(project, notebookVirtualFile)
    if (executor.session?.internalClient == this) {
      executor.killExecution()
    }
  }

  private fun onExecutionStateChanged() {
    // The refresh runs on the EDT so the notebook tab's presentation reflects the new kernel
    // state.
    launchEdt {
      FileEditorManagerEx.getInstanceEx(project).updateFilePresentation(notebookVirtualFile.file)
    }
  }
}
