/*
 * Binds one notebook file to a running kernel connection through a JupyterSessionClient that lives
 * on a child coroutine scope of the project's runtime service. Every outbound message goes through
 * one mutex, so sends never interleave. execute amends the source, builds an execute request and
 * hands it to that same send path. Disposal cancels the scope first, then runs a suspend teardown
 * that notifies listeners, runs the deletion sequence under a 30-second limit and completes
 * disposingDeferred. Kernel info replies assigned to kernelInfo are forwarded to the kernel
 * client.
 */
package com.intellij.jupyter.core.jupyter.connections.execution.core

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.executor.JupyterExecutionListener
import com.intellij.jupyter.core.executor.kernel.client.JupyterKernelClient
import com.intellij.jupyter.core.executor.kernel.session.JupyterRuntimeService
import com.intellij.jupyter.core.jupyter.JupyterBundle
import com.intellij.jupyter.core.jupyter.connections.JupyterConnectionParameters
import com.intellij.jupyter.core.jupyter.connections.action.JupyterKernelInterruptHandler
import com.intellij.jupyter.core.jupyter.connections.exceptions.JupyterKernelTerminatedException
import com.intellij.jupyter.core.jupyter.connections.execution.PreExecutionSourceModifier
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterExecuteRequestMessageBuilder
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterKernelInfoReplyMessage
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessage
import com.intellij.jupyter.core.jupyter.connections.session.JupyterSessionData
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.utils.launchBackground
import com.intellij.jupyter.core.jupyter.nbformat.JupyterKernelSpec
import com.intellij.jupyter.core.jupyter.utils.JupyterSuspendDisposer
import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.platform.util.coroutines.childScope
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeout
import java.io.IOException
import kotlin.time.Duration.Companion.seconds

/**
 * [JupyterNotebookSession] - high-level entity. It holds:
 * - the session data of a notebook
 * - the low-level session client
 *
 */
class JupyterNotebookSession(
  val project: Project,
  val virtualFile: BackedNotebookVirtualFile,
  val kernelClient: JupyterKernelClient,
  val connectionParameters: JupyterConnectionParameters,
  val kernelSpec: JupyterKernelSpec,
  kernelId:String,
  val sessionId: JupyterNotebookSessionId,
  val pathFromRoot: String
) : Disposable.Default {

  var kernelInfo: JupyterKernelInfoReplyMessage? = null
    set(value) {
      // Assigning null only clears the stored reply; the kernel client is notified only for
      // non-null values.
      field = value
      if (value != null) {
        kernelClient.notifyKernelInfoReply(value)
      }
    }

  /**
   * Set at the very start of disposeAsync, so isDisposed turns true as soon as teardown begins,
   * not when it ends; completion of the deferred marks the end.
   */
  var disposingDeferred : CompletableDeferred<Unit>? = null
    private set
  val isDisposed: Boolean get() = disposingDeferred != null


  /**
   * The !! throws if the runtime service is unavailable; being a child scope, it can be cancelled
   * on dispose without touching the parent.
   */
  val scope = JupyterRuntimeService.getInstance(project)!!.coroutineScope.childScope("Jupyter notebook session $sessionId")

  /**
   * Guards sendMessage, which execute and sendMessageOnSessionScope also use, so only one message
   * is sent at a time.
   */
  private val mutex = Mutex()

  val kernelName = kernelSpec.name

  val internalClient = JupyterSessionClient(project, kernelClient, connectionParameters, virtualFile, scope)

  val sessionData: JupyterSessionData = JupyterSessionData(sessionId, kernelId, pathFromRoot, null)

  override fun dispose() {
    Logger.getInstance(JupyterNotebookSession::class.java).debug("The session $sessionId starts to be disposed")
    val start = System.currentTimeMillis()

    // Cancelling before teardown stops coroutines launched on this scope, including pending
    // sendMessageOnSessionScope calls.
    scope.cancel()

    JupyterSuspendDisposer.disposeSuspend(
      project,
      JupyterBundle.message("progress.title.disposing.jupyter.session", virtualFile.file.name),
      ::disposeAsync)

    Logger.getInstance(JupyterNotebookSession::class.java)
      .debug("The session $sessionId is disposed in ${System.currentTimeMillis() - start}ms")
  }

  private suspend fun disposeAsync() {
    disposingDeferred = CompletableDeferred()
    try {
      JupyterExecutionListener.sessionWillTerminate(virtualFile)
      // Inside supervisorScope, a failing deletion job does not cancel its sibling code, so join
      // returns normally.
      supervisorScope {
        val disposalJob = launch(Dispatchers.Default) {
          JupyterSessionDeletionSequence.execute(this@JupyterNotebookSession)
        }

        // If the sequence runs past 30 seconds, withTimeout throws TimeoutCancellationException;
        // leaving supervisorScope then cancels the still-running disposal job.
        withTimeout(30.seconds) { disposalJob.join() }
      }

      Logger.getInstance(JupyterNotebookSession::class.java)
        .info("The session $sessionId is deleted")
    }
    catch (e: TimeoutCancellationException) {
      Logger.getInstance(JupyterNotebookSession::class.java)
        .error("The session $sessionId is cancelled", e)
    }
    catch (t: Throwable) {
      Logger.getInstance(JupyterNotebookSession::class.java)
        .error("Error while deleting session $sessionId", t)
    }
    finally {
      // Runs whatever the outcome, so anyone awaiting disposingDeferred is always released.
      disposingDeferred?.complete(Unit)

      // Launched in the background so listener work does not hold up dispose.
      launchBackground {
        JupyterExecutionListener.sessionDeleted(this@JupyterNotebookSession)
      }
    }
  }

  @Deprecated("All tasks should be submitted via JupyterFileExecutionQueue.submitTask")
  @Throws(JupyterKernelTerminatedException::class)
  suspend fun execute(code: String, callbacks: List<JupyterExecutionCallback> = emptyList(), silent: Boolean) {
    // The submitted code may be rewritten here before it is wrapped in the request.
    val amendedCode = PreExecutionSourceModifier.amendSource(project, sessionId, kernelSpec, code)

    val request = JupyterExecuteRequestMessageBuilder(amendedCode, sessionId, silent = silent).build()

    sendMessage(request, *callbacks.toTypedArray())
  }

  /**
   * Callbacks passed here apply to this message only, unlike registerCallback.
   */
  suspend fun sendMessage(message: JupyterMessage, vararg callbacks: JupyterExecutionCallback): Unit = mutex.withLock {
    internalClient.sendMessage(message, *callbacks)
  }

  fun registerCallback(callback: JupyterExecutionCallback) {
    // Registered globally, so it is not tied to any single sent message.
    internalClient.callbacksStorage.registryGlobalCallback(callback)
  }

  internal fun internalDeleteSession() {
    // Disposes only the internal client; the scope and disposingDeferred are left untouched.
    Disposer.dispose(internalClient)
    Logger.getInstance(JupyterNotebookSession::class.java).debug("Session manager is updated")
  }


  /**
   * Sends the message on the session scope, logging I/O failures instead of rethrowing them.
   */
  fun sendMessageOnSessionScope(message: JupyterMessage, callback: JupyterExecutionCallback) {
    // Because it runs on the session scope, the send is dropped once dispose cancels that scope;
    // exceptions other than IOException propagate to the scope.
    scope.launch {
      try {
        sendMessage(message, callback)
      }
      catch (e: IOException) {
        Logger.getInstance(CoroutineScope::class.java).warn("Exception while sending message $message", e)
      }
    }
  }
  override fun toString(): String {
    return "Session $sessionId, kernel: ${kernelName}"
  }

  suspend fun interrupt() {
    // Interrupt handling is delegated entirely to JupyterKernelInterruptHandler with this session.
    JupyterKernelInterruptHandler.interrupt(this)
  }
}
