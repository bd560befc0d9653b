/*
 * Sends single Jupyter requests over a notebook session and suspends until the matching reply
 * arrives or a time limit passes. Each public extension builds one request carrying the session's
 * id, plus an anonymous waiter callback that overrides a single reply hook to complete the
 * callback's deferred. It then hands both to executeAndWait, which sends the message inside the
 * session scope and waits on that deferred under a timeout. Timeouts and other errors come back as
 * a failed Result, while caller cancellation is rethrown, and the callback is disposed on every
 * exit.
 */
package com.intellij.jupyter.core.jupyter.connections.execution.core

import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterCompleteReplyMessage
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterCompleteRequestMessageBuilder
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterExecuteRequestMessageBuilder
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterInterruptRequestMessageBuilder
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterKernelInfoMessageBuilder
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterKernelInfoReplyMessage
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessage
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CancellationException
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.withTimeout

/**
 * Waits up to ten seconds by default, and only the kernel-info reply hook completes the result,
 * wrapping the raw message.
 */
suspend fun JupyterNotebookSession.sendKernelInfoRequestAndWaitReply(timeout: Duration = 10.seconds): Result<JupyterKernelInfoReplyMessage> {
  val request: JupyterMessage = JupyterKernelInfoMessageBuilder(sessionId).build()
  val kernelInfoCallback = object : JupyterWaiterExecutionCallback<JupyterKernelInfoReplyMessage>() {
    override fun onKernelInfoReply(message: JupyterMessage) {
      deferred.complete(JupyterKernelInfoReplyMessage(message))
    }
  }
  return executeAndWait(request, kernelInfoCallback, timeout)
}

/**
 * Completion defaults to a one-second limit, much shorter than the other senders, and passes code
 * and cursorPos unchanged to the request builder.
 */
suspend fun JupyterNotebookSession.sendCompleteRequestAndWaitReply(
  code: String,
  cursorPos: Int,
  timeout: Duration = 1.seconds
): Result<JupyterCompleteReplyMessage> {
  val request: JupyterMessage = JupyterCompleteRequestMessageBuilder(code, cursorPos, sessionId).build()
  val callback = object : JupyterWaiterExecutionCallback<JupyterCompleteReplyMessage>() {
    override fun onCompleteReply(message: JupyterMessage) {
      deferred.complete(JupyterCompleteReplyMessage(message))
    }
  }
  return executeAndWait(request, callback, timeout)
}

/**
 * Sends code as a silent execute request and succeeds with the raw execute reply; unlike the other
 * senders, the caller must supply the timeout.
 */
suspend fun JupyterNotebookSession.sendValidateTaskAndWaitReply(code: String = "1091994", timeout: Duration): Result<JupyterMessage> {
  val request = JupyterExecuteRequestMessageBuilder(code, sessionId, silent = true).build()
  val callback = object : JupyterWaiterExecutionCallback<JupyterMessage>() {
    override fun onExecuteReply(message: JupyterMessage) {
      deferred.complete(message)
    }
  }
  return executeAndWait(request, callback, timeout)
}

/**
 * Succeeds with the raw interrupt reply, waiting ten seconds by default.
 */
suspend fun JupyterNotebookSession.sendInterruptRequestAndWaitReply(timeout: Duration = 10.seconds): Result<JupyterMessage> {
  val request: JupyterMessage = JupyterInterruptRequestMessageBuilder(sessionId).build()
  val interruptCallback = object : JupyterWaiterExecutionCallback<JupyterMessage>() {
    override fun onInterruptReply(message: JupyterMessage) {
      deferred.complete(message)
    }
  }
  return executeAndWait(request, interruptCallback, timeout)
}

private suspend fun <T> JupyterNotebookSession.executeAndWait(
  request: JupyterMessage,
  callback: JupyterWaiterExecutionCallback<T>,
  timeout: Duration
): Result<T> {
  try {
    // The send and the reply wait both run in the session's scope rather than directly in the
    // caller's coroutine.
    val deferredInScope = scope.async {
      sendMessage(request, callback)
      callback.deferred.await()
    }

    return try {
      // Only this await is bounded; with a one-second timeout and no reply after one second,
      // withTimeout throws TimeoutCancellationException.
      val messageResult = withTimeout(timeout) {
        deferredInScope.await()
      }

      Result.success(messageResult)
    }
    catch (t: TimeoutCancellationException) {
      thisLogger().info("Timeout exception $timeout for $request")
      Result.failure(t)
    }
    catch (t: CancellationException) {
      deferredInScope.cancel()
      thisLogger().debug("Canceled execution of request $request")
      throw t
    }
    catch (t: Throwable) {
      Result.failure(t)
    }
  }
  finally {
    // Runs on success, failure and cancellation alike, so each call disposes its callback.
    Disposer.dispose(callback)
  }
}
